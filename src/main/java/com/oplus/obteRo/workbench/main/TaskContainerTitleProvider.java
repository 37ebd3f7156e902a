package com.oplus.obteRo.workbench.main;

import K2.StringIds;

/**
 * Resolves the title string on every call; nothing is cached here.
 */
final class TaskContainerTitleProvider extends d4.Lambda implements c4.Function0<String> {
    final TaskContainerView $view;

    TaskContainerTitleProvider(TaskContainerView taskContainerView) {
        super(0);
        this.$view = taskContainerView;
    }

    @Override
    public final String invoke() {
        return this.$view.getResources().getString(StringIds.TASK_TITLE);
    }
}
