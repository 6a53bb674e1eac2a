package obbetra.filexpert.activity.quicksend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

/**
 * The images to send, as small thumbnails. A tap on one takes it off the list.
 */
class ImageGridAdapter extends BaseAdapter {

    private final QuickSendFragment fragment;

    ImageGridAdapter(QuickSendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.imageFiles.size();
    }

    @Override
    public File getItem(int position) {
        return fragment.imageFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        final File file = getItem(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        Bitmap thumbnail = BitmapFactory.decodeFile(file.getPath(), options);
        image.setImageBitmap(thumbnail);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.removeFile(FeContentProviderContractBase.buildLocalFileString(file.getPath()));
            }
        });
        return image;
    }
}
