package com.belrazo.sdk.chat.model;

/**
 * What a transaction's button was pressed on.
 */
public class TransactionData {
}
