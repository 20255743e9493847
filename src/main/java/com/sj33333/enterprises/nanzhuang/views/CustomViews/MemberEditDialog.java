/*
 * Shows an edit box filled with the member's current name. Confirm sends the trimmed text back to
 * the host screen and closes the dialog; cancel just closes it.
 */
package com.sj33333.enterprises.nanzhuang.views.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.activity.ESPMemberActivity;

/**
 * Edits a member's alias: confirm hands the id and the new name to ESPMemberActivity.editMember.
 */
public class MemberEditDialog extends Dialog {
    /**
     * Kept for the confirm handler, which casts it to ESPMemberActivity, so the dialog must be
     * opened from that screen or the confirm tap throws.
     */
    private final Context context;
    private final String memberId;
    private final String nickname;

    public MemberEditDialog(Context context, int themeResId, String memberId, String nickname) {
        super(context, themeResId);
        this.context = context;
        this.memberId = memberId;
        this.nickname = nickname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_member_edit);
        final EditText name = (EditText) findViewById(R.id.et_member_edit);
        name.setText(nickname);
        // The text is trimmed but not checked, so an empty or unchanged name is still sent; the
        // dialog closes only after editMember returns.
        findViewById(R.id.tv_member_edit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ESPMemberActivity) context).editMember(memberId, name.getText().toString().trim());
                dismiss();
            }
        });
        findViewById(R.id.tv_member_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
