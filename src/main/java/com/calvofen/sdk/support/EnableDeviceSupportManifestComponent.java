/*
 * A ContentProvider whose data methods return 0 or null and do nothing; its role is the startup
 * hook in attachInfo. That hook checks that the manifest gave the provider an app-specific
 * authority, then runs init, which patches the WebRTC hardware encoder factory's exception list by
 * reflection on one device and registers extra codec name prefixes with CodecDescriptorFactory,
 * before handing over to the base class. Subclasses may override getComponentName,
 * getDefaultAuthority and init, while attachInfo is final so the check and the ordering stay
 * fixed.
 */
package com.calvofen.sdk.support;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.webrtc.CodecDescriptorFactory;
import org.webrtc.HardwareVideoEncoderFactory;
import org.webrtc.VideoCodecType;
import org.webrtc.codecs.CodecDescriptor;

public final class EnableDeviceSupportManifestComponent extends ContentProvider
{
    /**
     * True only after the exception list was replaced on the matching device, false on every other
     * device; if the reflection step throws, it keeps whatever value it had before.
     */
    public static boolean HAS_SPECIFIC_DEVICE_MANAGEMENT = false;
    private static final String TAG = EnableDeviceSupportManifestComponent.class.getSimpleName();

    private void addImproperNexus7BlacklistFlagRegistration()
    {
        Log.d(TAG, "addImproperNexus7BlacklistFlagRegistration() called");

        try
        {
            Class<?> clz = HardwareVideoEncoderFactory.class;

            // Both the model and the product string must match, so the patch is limited to one
            // hardware variant.
            if ("Nexus 7".equals(android.os.Build.MODEL) && "razor".equals(android.os.Build.PRODUCT))
            {
                // Looks up a private static field by name; if the library has no such field,
                // NoSuchFieldException is caught below and the flag is left unchanged.
                Field field = clz.getDeclaredField("H264_HW_EXCEPTION_MODELS");
                field.setAccessible(true);
                // Passing null as the target works only because the field is static; the
                // replacement two-entry list no longer contains the current model.
                field.set(null, Arrays.asList("SAMSUNG-SGH-I337", "Nexus 4"));
                // Restores the accessibility flag once the write is done.
                field.setAccessible(false);
                HAS_SPECIFIC_DEVICE_MANAGEMENT = true;
            } else
            {
                HAS_SPECIFIC_DEVICE_MANAGEMENT = false;
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void addMissingAmazonRegistration()
    {
        Log.d(TAG, "addMissingAmazonRegistration() called, first seen for Amazon device");

        try
        {
            // The encoder and decoder descriptors share the prefix shape and the KITKAT level and
            // differ only in the suffix and the trailing boolean.
            CodecDescriptor encoder = new CodecDescriptor("OMX.MTK.VIDEO.ENCODER.", android.os.Build.VERSION_CODES.KITKAT, true);
            CodecDescriptor decoder = new CodecDescriptor("OMX.MTK.VIDEO.DECODER.", android.os.Build.VERSION_CODES.KITKAT, false);

            // These registrations run on every device; only the reflection step checks the model.
            CodecDescriptorFactory.getEncoders(VideoCodecType.H264).register(encoder);
            CodecDescriptorFactory.getDecoders().register(decoder);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private void addMissingQComCodecRegistration()
    {
        Log.d(TAG, "addMissingQComCodecRegistration() called, first seen for razor device");

        try
        {
            CodecDescriptor encoder = new CodecDescriptor("OMX.qcom.video.encoder.", android.os.Build.VERSION_CODES.KITKAT, true);
            CodecDescriptor decoder = new CodecDescriptor("OMX.qcom.video.decoder.", android.os.Build.VERSION_CODES.KITKAT, false);

            CodecDescriptorFactory.getEncoders(VideoCodecType.H264).register(encoder);
            CodecDescriptorFactory.getDecoders().register(decoder);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void addMissingHisiCodecRegistration()
    {
        Log.d(TAG, "addMissingHisiCodecRegistration() called, first seen for VOG-L29 device");

        try
        {
            CodecDescriptor encoder = new CodecDescriptor("OMX.hisi.video.encoder.", android.os.Build.VERSION_CODES.KITKAT, true);
            CodecDescriptor decoder = new CodecDescriptor("OMX.hisi.video.decoder.", android.os.Build.VERSION_CODES.KITKAT, false);

            CodecDescriptorFactory.getEncoders(VideoCodecType.H264).register(encoder);
            // The same encoder descriptor is registered for both H264 and VP8, whereas the other
            // two registration helpers register only H264.
            CodecDescriptorFactory.getEncoders(VideoCodecType.VP8).register(encoder);
            CodecDescriptorFactory.getDecoders().register(decoder);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    /**
     * Nothing to do here because init already ran in attachInfo before super.attachInfo, which is
     * what invokes onCreate.
     */
    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public final void attachInfo(Context context, ProviderInfo providerInfo)
    {
        String className = this.getClass().getName();

        // Rejected early because the authority check below dereferences providerInfo.
        if (providerInfo == null)
        {
            throw new NullPointerException(getComponentName() + " ProviderInfo cannot be null.");
        }

        //an authority still starting with the default one means the manifest entry was not set for the app
        String authority = providerInfo.authority;
        // A null authority becomes the empty string, which does not start with the non-empty
        // default prefix and so passes the check.
        if (null == authority)
            authority = "";

        // An authority such as the default prefix followed by any suffix throws, while
        // "org.example.app.<component>" built from the applicationId placeholder passes.
        if (authority.startsWith(getDefaultAuthority()))
        {
            throw new IllegalStateException("Incorrect authority provider. Please set into your AndroidManifest the following provider :\n" +
                    "    <application>\n" +
                    "        <provider\n" +
                    "            android:authorities=\"${applicationId}." + getComponentName() + "\"\n" +
                    "            android:name=\"" + className + "\"" +
                    "            android:enabled=\"true\"\n" +
                    "            android:exported=\"false\" />\n" +
                    "    </application>");
        }

        // init runs before super.attachInfo so the codec fixes are in place before onCreate and
        // before any other code in the app can use the encoder factory.
        init(context);
        super.attachInfo(context, providerInfo);
    }

    /**
     * Specific component name, for error events
     *
     * @return the component name for events
     */
    protected String getComponentName()
    {
        return TAG;
    }

    /**
     * The name of the default authorities that we expect on this class
     */
    protected String getDefaultAuthority()
    {
        return "com.calvofen.support.";
    }

    /**
     * Called by the content provider to specifically initialise it
     *
     * @param context the context associated
     */
    protected void init(Context context)
    {
        // Each helper catches its own exceptions, so a failure in one step does not stop the steps
        // after it.
        addImproperNexus7BlacklistFlagRegistration();
        addMissingQComCodecRegistration();
        addMissingAmazonRegistration();
        addMissingHisiCodecRegistration();
    }
}
