package com.fenveno.photoframe.homeinterior;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Asked when leaving an editor before saving. The result extra "code" is "11" to save first and
 * "12" to discard, both returned with RESULT_OK.
 */
public class ConfirmLeaveBeforeSave extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_leave);

        findViewById(R.id.btnSaveFirst).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer("11");
            }
        });
        findViewById(R.id.btnDiscard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer("12");
            }
        });
    }

    private void answer(String code) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        setResult(RESULT_OK, intent);
        finish();
    }
}
