package com.belrazo.binder.common.signature.format;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * Texts about a signature request in a feed.
 */
public final class SignatureTexts {

    private SignatureTexts() {
    }

    /**
     * The name of the document to sign; "" when the feed carries none.
     */
    public static String getFileName(Feed feed) {
        SignatureFile file = feed != null ? feed.getSignatureFile() : null;
        String name = file != null ? file.getName() : null;
        return name != null ? name : "";
    }
}
