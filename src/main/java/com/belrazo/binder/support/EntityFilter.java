/*
 * Returns a new list of the given BoardUsers whose user type is not 100, in input order, leaving
 * the input unchanged. The input must not be null.
 */
package com.belrazo.binder.support;

import com.belrazo.binder.model.entity.BoardUser;

import java.util.ArrayList;
import java.util.List;

public class EntityFilter {
    public static List<BoardUser> removeHidden(List<BoardUser> iters) {
        List<BoardUser> users = new ArrayList<BoardUser>();
        for (BoardUser uinfo : iters) {
            if (uinfo.getUserType() != 100) {
                users.add(uinfo);
            }
        }
        return users;
    }
}
