package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.TeamCategory;

import org.apache.commons.lang3.StringUtils;

/**
 * Category comparisons.
 */
public class CategoryUtils {

    /** Two categories are the same when both exist and have the same sequence in the same owner. */
    public static boolean isSameCategory(TeamCategory a, TeamCategory b) {
        if (a == null || b == null) {
            return false;
        }
        if (a == b) {
            return true;
        }
        return a.getSequence() == b.getSequence() && StringUtils.equals(a.getObjectId(), b.getObjectId());
    }
}
