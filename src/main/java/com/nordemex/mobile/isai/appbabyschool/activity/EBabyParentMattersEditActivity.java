/*
 * Shows which child a parent matter belongs to and whether the matter is new or existing, using
 * only the extras it is started with; nothing is loaded here.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookSubMenu;

/** A child's parent matter: shows the child it is handed, and the matter's id, or a new matter when the id is 0. */
public class EBabyParentMattersEditActivity extends BaseActivity {

    public static final String EXTRA_NAME_PARENT_MATTERS_ID = "EXTRA_NAME_PARENT_MATTERS_ID";
    public static final String EXTRA_NAME_PARENT_MATTERS_CHILD = "EXTRA_NAME_PARENT_MATTERS_CHILD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebaby_parent_matters_edit);
        initView();
        setHeaderTitle(getString(R.string.title_activity_ebaby_explain_matters));
        hiddenHeaderRightBtn();

        // 0 is both the default when the id extra is absent and the mark of a new matter: an id of
        // 12 is shown through the id format, while 0 shows the new-matter text.
        int matterId = getIntent().getIntExtra(EXTRA_NAME_PARENT_MATTERS_ID, 0);
        // A missing child extra fills the format with an empty name rather than failing.
        EBabyContactBookSubMenu child = (EBabyContactBookSubMenu) getIntent().getSerializableExtra(EXTRA_NAME_PARENT_MATTERS_CHILD);
        ((TextView) findViewById(R.id.parent_matters_child_tv)).setText(getString(R.string.parent_matters_child_format,
                child == null ? "" : child.subName));
        ((TextView) findViewById(R.id.parent_matters_id_tv)).setText(matterId == 0
                ? getString(R.string.parent_matters_new) : getString(R.string.parent_matters_id_format, matterId));
    }
}
