/*
 * Supplies the task container corner radius as a boxed Float; each invoke reads the dimension
 * again from the held view's resources, giving pixels for the current configuration.
 */
package com.oplus.obteRo.workbench.main;

import workbench.DimenIds;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TaskContainerDimenProvider extends Lambda<Float> implements Function0<Float> {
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
