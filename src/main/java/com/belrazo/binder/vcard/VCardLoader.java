/*
 * Loads one vCard from a path on a background thread and hands it to a listener on the UI thread.
 * With fromFile set, the file is read through readUnfoldedLine, which joins folded lines using the
 * reader and pendingLine fields; PHOTO lines are kept out of the text given to the ezvcard parser
 * and decoded here instead, then added to the card. Otherwise the whole file content is parsed as
 * it is. In both paths a photo wider or taller than 360 pixels is scaled to fit 360 by 360.
 */
package com.belrazo.binder.vcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.util.Log;

import ezvcard.VCard;
import ezvcard.parameter.ImageType;
import ezvcard.property.Photo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class VCardLoader extends AsyncTask<String, Void, VCard> {
    private static String TAG = VCardLoader.class.getName();
    /**
     * Lookahead between readUnfoldedLine calls: the last physical line read but not yet returned,
     * since a line is complete only once the next line shows it is not continued.
     */
    private String pendingLine;
    private boolean fromFile = false;
    /**
     * Opened in doInBackground before readUnfoldedLine is first called, which reads from it.
     */
    private BufferedReader reader = null;
    private OnVCardLoadedListener listener;

    public VCardLoader(boolean fromFile, OnVCardLoadedListener listener) {
        this.listener = listener;
        this.fromFile = fromFile;
    }

    @Override
    protected VCard doInBackground(String... params) {

        // Only the first parameter is used.
        String path = params[0];
        if (path == null || path.isEmpty()) {
            Log.e(TAG, "Contact file path is empty.");
            return null;
        }

        String content = null;
        StringBuilder photo = null;
        if (fromFile) {
            // read the file line by line, keeping the PHOTO section apart from the rest
            try {
                reader = new BufferedReader(new FileReader(path));
                StringBuilder text = new StringBuilder();
                String line;
                boolean isPhoto = false;
                while ((line = readUnfoldedLine()) != null) {
                    // Only a line containing "PHOTO;" starts the photo part, and the next line
                    // with a colon ends it; after unfolding a whole PHOTO property is normally one
                    // line. Example: "PHOTO;ENCODING=b;TYPE=JPEG:..." goes to photo, and the
                    // following "END:VCARD" goes back to text.
                    if (line.contains("PHOTO;")) {
                        isPhoto = true;
                    } else if (line.contains(":")) {
                        //end of the PHOTO section
                        isPhoto = false;
                    }

                    //combine the new content
                    if (isPhoto) {
                        if (photo == null) {
                            photo = new StringBuilder();
                        }
                        photo.append(line);
                    } else {
                        text.append(line + "\n");
                    }

                    //end of the vCard
                    if (line.contains("END:VCARD")) {
                        // Reading stops at the first END:VCARD, so any later cards in the file are
                        // not read.
                        break;
                    }
                }
                reader.close();
                content = text.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            content = FileUtils.readFileContent(path);
        }

        if (content == null) {
            Log.e(TAG, "Can not get VCF file content.");
            return null;
        }

        // Only the first parsed card is kept; in file mode the parsed text held no PHOTO lines, so
        // any photo comes from the block below.
        VCard vcard = ezvcard.Ezvcard.parse(content).first();
        if (vcard == null) {
            Log.e(TAG, "VCard is null, can not parse VCF file content.");
            return null;
        }


        // A photo part with none of these encodings is not added, because it was already kept out
        // of the parsed text.
        if (fromFile && photo != null) {
            // add photo to the vCard if it is encoded in the BASE64/B
            if (photo.toString().contains("ENCODING=BASE64") ||
                    photo.toString().contains("ENCODING=B") ||
                    photo.toString().contains("ENCODING=base64") ||
                    photo.toString().contains("ENCODING=b")) {
                // The data is taken from the first colon of the joined photo text onward, leaving
                // out the property name and parameters.
                String binaryData = photo.substring(photo.indexOf(":"), photo.length());
                byte[] data = Base64.decodeBase64(binaryData.getBytes());
                BitmapFactory.Options opts = new BitmapFactory.Options();
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                // JPEG by default; the decoded MIME type replaces it only when the image is not
                // rescaled, so a rescaled image stays JPEG.
                ImageType imageType = ImageType.JPEG;

                if (bmp != null) {
                    // Example: a 720x480 image exceeds 360 and is scaled, while a 300x200 one
                    // keeps its original bytes.
                    if (bmp.getWidth() > 360 || bmp.getHeight() > 360) {
                        Bitmap tempBmp = BitmapUtils.scale(bmp, 360, 360);
                        data = BitmapUtils.toBytes(tempBmp);
                        if (tempBmp != null) {
                            tempBmp.recycle();
                        }
                    } else if ("image/png".equals(opts.outMimeType)) {
                        imageType = ImageType.PNG;
                    } else if ("image/gif".equals(opts.outMimeType)) {
                        imageType = ImageType.GIF;
                    }
                }
                if (bmp != null) {
                    bmp.recycle();
                }
                // add the decoded (and possibly scaled) picture to the vCard
                vcard.addPhoto(new Photo(data, imageType));
            }


        } else {
            // scale the first photo down if it is larger than 360x360
            List<Photo> photos = vcard.getPhotos();
            if (photos != null && !photos.isEmpty()) {
                Photo photo2 = photos.get(0);
                ImageType type = photo2.getContentType();
                byte[] data = photo2.getData();
                Bitmap bmp = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bmp != null) {
                    if (bmp.getWidth() > 360 || bmp.getHeight() > 360) {
                        Bitmap tempBmp = BitmapUtils.scale(bmp, 360, 360);
                        // The original content type is kept when the data is replaced.
                        photo2.setData(BitmapUtils.toBytes(tempBmp), type);
                        if (tempBmp != null) {
                            tempBmp.recycle();
                        }
                    }
                }
                if (bmp != null) {
                    bmp.recycle();
                }
            }
        }
        return vcard;
    }

    @Override
    protected void onPostExecute(VCard vCard) {
        // Runs on the UI thread; the listener receives null when reading or parsing failed.
        super.onPostExecute(vCard);
        if (listener != null) {
            listener.onVCardLoaded(vCard);
        }
    }

    /**
     * Reads the next logical line, joining folded continuation lines.
     */
    protected String readUnfoldedLine() throws IOException {
        // Holds the current logical line once a continuation has been joined to it; null while
        // only pendingLine is known.
        StringBuilder sb = null;
        // Trace for lines "NOTE:ab", " cd", "TEL:1": the first call stores "NOTE:ab" as pending,
        // joins " cd" into "NOTE:abcd", stores "TEL:1" as pending and returns "NOTE:abcd"; the
        // next call reaches end of input and returns "TEL:1".
        for (String nextLine; (nextLine = reader.readLine()) != null; ) {
            if (nextLine.length() == 0) {
                // an empty line ends the current logical line
                if (sb != null) {
                    return sb.toString();
                } else {
                    if (pendingLine != null) {
                        String temp = pendingLine;
                        pendingLine = null;
                        return temp;
                    } else {
                        // no non-empty line seen yet: skip empty lines
                    }
                }
            } else {
                if (nextLine.charAt(0) == ' ' ||
                        nextLine.charAt(0) == '\t') {
                    // continuation line: append it without its leading space or tab
                    if (sb != null) {
                        sb.append(nextLine.substring(1));
                    } else {
                        sb = new StringBuilder();
                        sb.append(pendingLine);
                        pendingLine = null;
                        sb.append(nextLine.substring(1));
                    }
                } else {
                    // A new unindented line completes the pending one, which is returned while the
                    // new line waits for the next call.
                    if (pendingLine != null) {
                        String temp = pendingLine;
                        pendingLine = nextLine;
                        return temp;
                    } else {
                        pendingLine = nextLine;
                        if (sb != null)
                            return sb.toString();
                    }
                }
            }
        }

        // At end of input whatever is joined or pending is returned, and null only once nothing is
        // left.
        if (sb != null) {
            return sb.toString();
        } else {
            if (pendingLine != null) {
                String temp = pendingLine;
                pendingLine = null;
                return temp;
            } else {
                return null;
            }
        }
    }

    public interface OnVCardLoadedListener {
        void onVCardLoaded(VCard vCard);
    }
}
