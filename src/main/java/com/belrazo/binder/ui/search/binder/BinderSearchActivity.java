/*
 * Hosts the board search screen. createIntent packs a board's id and object id into a parcelled
 * ReminderVo under the "entity" extra. onCreate copies every intent extra into the arguments of a
 * new BinderSearchFragment and adds that fragment to content_frame. A fragment is created only
 * when none is already attached there, so a recreated activity keeps the restored fragment instead
 * of adding a second one.
 */
package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.vo.ReminderVo;
import com.belrazo.binder.ui.vo.StringPair;

import org.parceler.Parcels;

public class BinderSearchActivity extends BaseActivity {

    public static Intent createIntent(Context context, Board binder) {
        Intent intent = new Intent(context, Navigator.getActivityClass(102));
        StringPair vo = new ReminderVo();
        // The board id goes in the secondary slot and the object id in the primary slot; the
        // fragment turns this vo back into a board with toEntity.
        vo.setSecondary(binder.getId());
        vo.setPrimary(binder.getObjectId());
        // The key "entity" must match what BinderSearchFragment.onCreate reads from its arguments.
        intent.putExtra("entity", Parcels.wrap(vo));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        BinderSearchFragment fragment = (BinderSearchFragment)getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment == null) {
            // Create the search fragment
            Bundle bundle = null;
            Intent intent = getIntent();
            if (intent != null) {
                bundle = new Bundle();
                bundle.putAll(intent.getExtras());
            }
            fragment = new BinderSearchFragment();
            fragment.setArguments(bundle);
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.content_frame, fragment);
            trans.commit();
        }
    }
}
