package com.belrazo.binder.core;

import com.belrazo.binder.model.entity.Board;

/**
 * The binder a load or open answers with, once its data is in the core.
 */
public class BinderHandle extends Board {
}
