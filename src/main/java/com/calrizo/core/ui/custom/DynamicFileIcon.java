package com.calrizo.core.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.calrizo.R;
import com.calrizo.briefcase.domain.entity.FileEntity;

import org.apache.commons.lang3.ArrayUtils;

import java.util.Locale;

import app.main.model.FileTypes;

/**
 * A file's icon: its type's colour with its extension on it.
 */
public class DynamicFileIcon extends TextView {
    public DynamicFileIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(getContext().getColor(android.R.color.white));
    }

    public void setFile(FileEntity file) {
        String type = file.getFileType().toLowerCase(Locale.ROOT);
        int color = file.isFolder() ? R.color.file_icon_folder
                : ArrayUtils.contains(FileTypes.IMAGES, type) ? R.color.file_icon_image
                : ArrayUtils.contains(FileTypes.AUDIO, type) ? R.color.file_icon_audio : R.color.file_icon_other;
        setBackgroundColor(getContext().getColor(color));
        setText(file.isFolder() ? "" : type.toUpperCase(Locale.ROOT));
    }
}
