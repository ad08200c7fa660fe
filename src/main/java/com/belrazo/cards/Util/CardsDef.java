package com.belrazo.cards.Util;

/**
 * Values of the cards JSON.
 */
public class CardsDef {

    /**
     * What a card button does, from its "type": post back to the bot, open a link, or link the account.
     */
    public enum ButtonType {
        POSTBACK, URL, ACCOUNT_LINK;

        public static ButtonType of(String type) {
            if ("url".equals(type) || "web_url".equals(type)) {
                return URL;
            }
            if ("account_link".equals(type)) {
                return ACCOUNT_LINK;
            }
            return POSTBACK;
        }
    }
}
