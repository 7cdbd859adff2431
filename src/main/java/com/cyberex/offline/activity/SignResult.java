/*
 * Shows a QR code of the text passed in the key_qr_content extra, such as the signature sent by
 * MessageSignActivity, with the app launcher icon as its logo. A non-empty key_title_name extra
 * replaces the screen title. A missing text or a failed QR generation is logged and reported with
 * a toast, leaving the image empty.
 */
package com.cyberex.offline.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyberex.offline.base.BaseActivity;
import com.cyberex.offline.util.LogUtil;
import com.cyberex.offline.util.ToastUtils;
import com.cyberex.offline.view.QrCodeGenerator;
import com.cyberex.offlinetest.R;

public final class SignResult extends BaseActivity {
    private ImageView qrImageView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_result;
    }

    @Override
    protected void initTitle() {
        // qrImageView must already be assigned by initViews. With no intent, nothing is shown and
        // no error is reported.
        Intent intent = this.getIntent();
        if (intent != null) {
            String titleName = intent.getStringExtra("key_title_name");

            if (!TextUtils.isEmpty(titleName)) {
                this.setTitleText(titleName);
            }

            String qrContent = intent.getStringExtra("key_qr_content");

            if (!TextUtils.isEmpty(qrContent)) {
                // The launcher icon is decoded from resources and handed to the generator as the
                // logo in the middle of the code.
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                Bitmap bitmap = null;

                if (qrContent != null) {
                    bitmap = QrCodeGenerator.INSTANCE.generateQrCode(qrContent, logo);
                }

                if (bitmap != null) {
                    this.qrImageView.setImageBitmap(bitmap);
                } else {
                    LogUtil.logInfoTag(tag, "createQRCode:bitmap = null");
                    ToastUtils.showResToast(this, R.string.err_create_qr_failed);
                }
            } else {
                LogUtil.logInfoTag(tag, "parse intent error!");
                ToastUtils.showResToast(this, R.string.err_create_qr_failed);
            }
        }
    }

    @Override
    protected void initToolbar() {
        if (this.toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SignResult.this.finish();
                }
            });
        }
    }

    @Override
    protected void initViews() {
        qrImageView = this.findViewById(R.id.iv_qr);
    }
}
