/*
 * Full-version game activity that forwards its lifecycle calls to Kiwi after the base handling,
 * except for result and dialog calls, where Kiwi is asked first and the base class only handles
 * what Kiwi leaves.
 */
package com.talriro.minigolffull;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.android.Kiwi;
import com.talriro.minigolfcommon.MiniGolfBaseActivity;

import r.zbu.clw.bv.d;

public class MiniGolfFullActivity extends MiniGolfBaseActivity
{
    public MiniGolfFullActivity()
    {
        super(false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Kiwi returning true means it consumed the result, so the base class is skipped.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        d.h(this);
        Kiwi.onCreate(this, false);
    }

    public Dialog onCreateDialog(int id)
    {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        // Only when Kiwi returns null does the base class build the dialog for this id.
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    public void onDestroy()
    {
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    public void onPause()
    {
        super.onPause();
        Kiwi.onPause(this);
    }

    public void onResume()
    {
        super.onResume();
        Kiwi.onResume(this);
    }

    public void onStart()
    {
        super.onStart();
        Kiwi.onStart(this);
    }

    public void onStop()
    {
        super.onStop();
        Kiwi.onStop(this);
    }
}
