package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.structure.BaseActivity;
import obvalin.utility.Utils;

/**
 * Shows a picked image (extra "image", a file path) with a caption box; returns the image and
 * its caption ("captions"). A caption is needed when the extra "required" is true.
 */
public class EditImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_edit_image);
        final String image = getIntent().getStringExtra("image");
        final boolean required = getIntent().getBooleanExtra("required", false);
        Picasso.get().load(new File(Utils.assign(image))).placeholder(R.mipmap.tkn_image_placeholder).into((ImageView) findViewById(R.id.imgPreview));
        final EditText etCaption = findViewById(R.id.etCaption);
        findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            String caption = etCaption.getText().toString().trim();
            if (required && caption.isEmpty()) {
                Utils.snackBar(this, Restring.getString(this, R.string.please_add_text_to_proceed_text));
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("image", image).putExtra("captions", caption));
            finish();
        });
    }
}
