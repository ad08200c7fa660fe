/*
 * Represents a signature document: its signees, pages, creator, converted PDF and status. These
 * are read from stored properties or fetched as lists through asynchronous RETRIEVE_LIST requests.
 * getPages and loadSignees each build a new list and fill it in the reply callback. getFirstPage,
 * getPageCount, getPage, getCurrentSignee and getSigneesWithActions are all built on these two
 * fetches. Only the creator is cached between calls, and parceling carries just the id and object
 * id, so an unparceled copy is a fresh SignatureFile pointing at the same record.
 */
package com.belrazo.binder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SignatureFile extends Document2 implements Parcelable {
    /**
     * Creator handed out by getCreator; it is replaced when the creator id changes and cleared
     * when that id is empty.
     */
    private BoardUser cachedCreator;

    public SignatureFile() {
    }

    public boolean isSignedByOrder() {
        return this.getBoolean("sign_by_order");
    }

    /**
     * Builds a new SignatureSignee on each call from the my_signee id, or returns null when that
     * id is empty.
     */
    public SignatureSignee getMySignee() {
        String id = this.getString("my_signee");
        if (!StringUtils.isEmpty(id)) {
            SignatureSignee signee = new SignatureSignee();
            signee.setId(id);
            signee.setObjectId(this.objectId);
            return signee;
        } else {
            return null;
        }
    }

    @Override
    public long getCreatedTime() {
        return this.getLong("created_time");
    }

    @Override
    public BoardUser getCreator() {
        String creatorId = this.getString("creator");
        if (!StringUtils.isEmpty(creatorId)) {
            if (this.cachedCreator == null || !StringUtils.equals(((BaseEntity) this.cachedCreator).getId(), creatorId)) {
                this.cachedCreator = new BoardUser();
                this.cachedCreator.setId(creatorId);
                this.cachedCreator.setObjectId(this.objectId);
            }
        } else {
            this.cachedCreator = null;
        }

        return this.cachedCreator;
    }

    // When signing is not ordered, the current user's own signee comes first if still pending.
    public SignatureSignee getCurrentSignee() {
        // In ordered signing the user's own signee gets no priority, and list order alone decides.
        if (!this.isSignedByOrder()) {
            SignatureSignee mySignee = this.getMySignee();
            if (mySignee != null && !mySignee.isSubmitted()) {
                return mySignee;
            }
        }

        // Otherwise, or when the user's signee has already submitted, the first signee in list
        // order that has not submitted is chosen. Null comes back when the list is empty or every
        // signee has submitted.
        Iterator signees = this.loadSignees().iterator();

        SignatureSignee signee;
        do {
            if (!signees.hasNext()) {
                return null;
            }

            signee = (SignatureSignee) signees.next();
        } while (signee.isSubmitted());

        return signee;
    }

    @Override
    public String getName() {
        return this.getString("name");
    }

    @Override
    public long getUpdatedTime() {
        return this.getLong("updated_time");
    }

    @Override
    public BinderPage getFirstPage() {
        List pages = this.getPages();
        // Each call to getFirstPage or getPageCount issues its own page request. An empty list
        // gives null here and 0 in getPageCount.
        return pages.size() > 0 ? (BinderPage) pages.get(0) : null;
    }

    @Override
    public int getPageCount() {
        List pages = this.getPages();
        return pages.size();
    }

    @Override
    public List<BinderPage> getPages() {
        // The reply callback below fills a new list on each call. Entries keep the reply's order,
        // and null items are skipped.
        List pages = new ArrayList();
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setId(this.id);
        request.setObjectId(this.objectId);
        request.addParam("property", "pages");
        this.client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // On a non-success status the list stays empty.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    List pagesData = data.getDataList("pages");
                    Iterator pageIterator = pagesData.iterator();

                    while (pageIterator.hasNext()) {
                        ResponseData page = (ResponseData) pageIterator.next();
                        if (page != null) {
                            String pageId = page.getString("id");
                            BinderPage entity = new BinderPage();
                            entity.setId(pageId);
                            entity.setObjectId(SignatureFile.this.objectId);
                            pages.add(entity);
                        }
                    }
                }

            }
        });
        return pages;
    }

    public BinderFile getConvertedPdf() {
        String id = this.getString("converted_pdf_resource");
        // A null or empty converted_pdf_resource yields null instead of a BinderFile.
        if (id != null && !id.equals("")) {
            BinderFile binderFile = new BinderFile();
            binderFile.setId(id);
            binderFile.setObjectId(this.objectId);
            return binderFile;
        } else {
            return null;
        }
    }

    public int getStatus() {
        return this.getInt("status");
    }

    @Override
    public boolean isServerFile() {
        // Always reports a server file, whatever the stored properties hold.
        return true;
    }

    public boolean isDeleted() {
        return this.getBoolean("is_deleted");
    }

    public String getOrderNumber() {
        return this.getString("order_number");
    }

    public List<SignatureSignee> loadSignees() {
        // Follows the same pattern as getPages, for the signee list; each signee keeps this file's
        // object id.
        List signees = new ArrayList();
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setId(this.id);
        request.setObjectId(this.objectId);
        request.addParam("property", "signee");
        this.client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    List signeesData = data.getDataList("signee");
                    Iterator signeeIterator = signeesData.iterator();

                    while (signeeIterator.hasNext()) {
                        ResponseData signee = (ResponseData) signeeIterator.next();
                        if (signee != null) {
                            String signeeId = signee.getString("id");
                            SignatureSignee entity = new SignatureSignee();
                            entity.setId(signeeId);
                            entity.setObjectId(SignatureFile.this.objectId);
                            signees.add(entity);
                        }
                    }
                }

            }
        });
        return signees;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written first and the object id second. createFromParcel reads them back in
        // the same order, so the two must change together.
        dest.writeString(this.getId());
        dest.writeString(this.getObjectId());
    }

    public static final Creator<SignatureFile> CREATOR = new Creator<SignatureFile>() {
        @Override
        public SignatureFile createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            SignatureFile file = new SignatureFile();
            file.setId(id);
            file.setObjectId(objectId);
            return file;
        }

        @Override
        public SignatureFile[] newArray(int size) {
            return new SignatureFile[size];
        }
    };

    public List<SignatureSignee> getSigneesWithActions() {
        List actionSignees = new ArrayList();
        Iterator signeeIterator = this.loadSignees().iterator();

        while (signeeIterator.hasNext()) {
            SignatureSignee signee = (SignatureSignee) signeeIterator.next();
            // Keeps only signees with at least one element, preserving list order.
            if (signee.getElementsCount() > 0) {
                actionSignees.add(signee);
            }
        }

        return actionSignees;
    }

    public BinderPage getPage() {
        return getFirstPage();
    }

    public String getExtension() {
        // Returns the text after the last dot of the name, for example pdf for contract.pdf. A
        // name without a dot gives an empty string.
        return org.apache.commons.io.FilenameUtils.getExtension(getName());
    }
}
