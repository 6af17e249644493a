package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

/** A forum screen that opens with ARG_MODULE_ID and ARG_SEARCH_QUERY; its content is not part of this code. */
public class ForumSearchActivity extends AppCompatActivity {
}
