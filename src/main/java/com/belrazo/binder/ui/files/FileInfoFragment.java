/*
 * Shows one file's details in a fixed layout. The file comes in the arguments as a parceled
 * SignatureVo under "vo" and is turned into a Document2. Once the view exists, its name, size,
 * page count, creator, and created and updated times are written into the layout's text views.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

import java.text.DateFormat;
import java.util.Date;

/**
 * A file's details: name, size, pages, creator and times. Args: "vo", the file.
 */
public class FileInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments or a "vo" parcel, the view is left as inflated, with no text filled
        // in.
        SignatureVo vo = getArguments() != null ? Parcels.unwrap(getArguments().getParcelable("vo")) : null;
        if (vo == null) {
            return;
        }
        // A selected vo is read in its sign-file form and any other in its plain entity form. Both
        // give a Document2, so the lines below need not tell them apart.
        Document2 file = vo.isSelected() ? vo.toSignatureFile() : vo.toEntity();
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        ((TextView) view.findViewById(R.id.tv_file_name)).setText(file.getDisplayName());
        // Size and creator show an empty string when the original resource or the creator is
        // missing, instead of failing on null.
        BinderFile resource = file.getOriginalResource();
        ((TextView) view.findViewById(R.id.tv_file_size)).setText(resource != null
                ? Formatter.formatShortFileSize(view.getContext(), resource.getContentLength()) : "");
        ((TextView) view.findViewById(R.id.tv_file_pages)).setText(String.valueOf(file.getPageCount()));
        ((TextView) view.findViewById(R.id.tv_file_creator)).setText(file.getCreator() != null
                ? DisplayNames.getDisplayName(file.getCreator()) : "");
        ((TextView) view.findViewById(R.id.tv_file_created)).setText(format.format(new Date(file.getCreatedTime())));
        ((TextView) view.findViewById(R.id.tv_file_updated)).setText(format.format(new Date(file.getUpdatedTime())));
    }
}
