/*
 * Hosts a Comment4Fragment in fl_my_question with showPerson set to "1" before the commit, so its
 * first load, made in onCreateView, asks only for the member's questions. The fragment detects
 * this host itself and adds the back button and the title.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.fragment.Comment4Fragment;

/**
 * "My questions": the member's own hot-chat questions, in a Comment4Fragment.
 */
public class MyQuestionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question);
        Comment4Fragment fragment = new Comment4Fragment();
        fragment.showPerson = "1";
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_question, fragment).commit();
    }
}
