package com.belrazo.binder.image;

/**
 * Base type for image decoders.
 */
public abstract class DecoderBase {
}
