package com.oplus.obteRo.workbench.main;

import K2.DimenIds;

/**
 * Reads the corner radius from resources on every call; nothing is cached here.
 */
final class TaskContainerDimenProvider extends d4.Lambda implements c4.Function0<Float> {
    final TaskContainerView $view;

    TaskContainerDimenProvider(TaskContainerView taskContainerView) {
        super(0);
        this.$view = taskContainerView;
    }

    @Override
    public final Float invoke() {
        return Float.valueOf(this.$view.getResources().getDimension(DimenIds.TASK_CONTAINER_CORNER_RADIUS));
    }
}
