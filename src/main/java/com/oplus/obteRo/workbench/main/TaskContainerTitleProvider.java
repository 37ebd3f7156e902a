/*
 * Supplies the task title as a no-argument function; each invoke looks the string up again in the
 * held view's resources, so the text follows the current locale.
 */
package com.oplus.obteRo.workbench.main;

import com.oplus.obteRo.StringIds;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TaskContainerTitleProvider extends Lambda<String> implements Function0<String> {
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
