package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

/** A forum screen that opens with ARG_MODULE_ID, ARG_USER_NAME and ARG_USER_ID; its content is not part of this code. */
public class ForumProfileActivity extends AppCompatActivity {
}
