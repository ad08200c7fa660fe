package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Task;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * Orders a transaction's steps by their order number (steps of one stage share it).
     */
    public static void sort(List<Task.TaskStep> steps) {
        Collections.sort(steps, new Comparator<Task.TaskStep>() {
            @Override
            public int compare(Task.TaskStep lhs, Task.TaskStep rhs) {
                return Integer.compare(lhs.getOrderNumber(), rhs.getOrderNumber());
            }
        });
    }
}
