package com.readystatesoftware.simpl3r;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.UploadPartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for simpl3r's Uploader: uploads a file to S3 as a multipart upload on the calling
 * thread, 5 MiB a part, reporting the bytes sent; abort() stops it and drops the parts sent.
 */
public class Uploader {
    private static final long PART_SIZE = 5 * 1024 * 1024;

    /** Told of the upload's progress. */
    public interface UploadProgressListener {
        void progressChanged(ProgressEvent progressEvent, long bytesUploaded, int percentUploaded);
    }

    private final AmazonS3Client mClient;
    private final String mBucket;
    private final String mKey;
    private final File mFile;
    private UploadProgressListener mListener;
    private volatile boolean mAborted;
    private volatile String mUploadId;
    private long mUploaded;

    public Uploader(Context context, AmazonS3Client client, String bucket, String key, File file) {
        mClient = client;
        mBucket = bucket;
        mKey = key;
        mFile = file;
    }

    public void setProgressListener(UploadProgressListener listener) {
        mListener = listener;
    }

    /** Uploads the file; returns its object's location, or null when aborted. */
    public String start() {
        mUploadId = mClient.initiateMultipartUpload(new InitiateMultipartUploadRequest(mBucket, mKey)).getUploadId();
        final long length = mFile.length();
        List<PartETag> tags = new ArrayList<>();
        long offset = 0;
        for (int part = 1; offset < length || part == 1; part++) {
            if (mAborted) {
                return null;
            }
            long size = Math.min(PART_SIZE, length - offset);
            UploadPartRequest request = new UploadPartRequest().withBucketName(mBucket).withKey(mKey)
                    .withUploadId(mUploadId).withPartNumber(part).withFile(mFile).withFileOffset(offset)
                    .withPartSize(size);
            request.setProgressListener(new ProgressListener() {
                @Override
                public void progressChanged(ProgressEvent event) {
                    mUploaded += event.getBytesTransfered();
                    if (mListener != null) {
                        int percent = length == 0 ? 100 : (int) (mUploaded * 100 / length);
                        mListener.progressChanged(event, mUploaded, percent);
                    }
                }
            });
            tags.add(mClient.uploadPart(request).getPartETag());
            offset += size;
        }
        if (mAborted) {
            return null;
        }
        return mClient.completeMultipartUpload(new CompleteMultipartUploadRequest(mBucket, mKey, mUploadId, tags)).getLocation();
    }

    public void abort() {
        mAborted = true;
        String uploadId = mUploadId;
        if (uploadId != null) {
            mClient.abortMultipartUpload(new AbortMultipartUploadRequest(mBucket, mKey, uploadId));
        }
    }
}
