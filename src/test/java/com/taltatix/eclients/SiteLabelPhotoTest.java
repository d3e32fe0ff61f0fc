package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.ContractImageManager;
import com.taltatix.eclients.testing.AppRule;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The site's label and photo, from its home page. */
@RunWith(RobolectricTestRunner.class)
public class SiteLabelPhotoTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void theSiteIsRenamedFromItsHomePageAndAnEmptyNameIsRefused() throws Exception {
        MainMenuActivity menu = home();
        tap(pageOf(menu, "30010003").findViewById(R.id.name_txt));
        Dialog rename = shownDialog();
        EditText name = rename.findViewById(R.id.edit_site_name);
        assertEquals("Boutique", name.getText().toString());
        name.setText("");
        tap(rename.findViewById(R.id.btn_ok));
        assertEquals("Merci de préciser le nom que vous souhaitez donner à votre site protégé.", waitForMessage());
        shownDialog().dismiss();
        name.setText("Boutique Oberkampf");
        tap(rename.findViewById(R.id.btn_ok));
        assertTrue(message().startsWith("Le libellé et/ou l'ordre d'affichage"));
        tapMessageOk();
        waitFor("the new name", () -> page(menu) != null && text(page(menu), R.id.name_txt).startsWith("Boutique Oberkampf, 75011"));
        assertEquals("Boutique Oberkampf", BackendStandIn.contract("30010003").getString("label"));
        assertEquals(3, BackendStandIn.lastRequest("SetSiteLabel").getInt("order"));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsSentAndShownAndThePhotosAreLoadedWithTheContracts() throws Exception {
        MainMenuActivity menu = home();
        waitFor("the site pictures", () -> BackendStandIn.calls("GetSitePicture") == 2
                && ((ImageView) page(menu).findViewById(R.id.imageView1)).getDrawable() != null);
        // as at a new login: the pictures are asked for again, the next one once the reply before it is in
        settle();
        ContractImageManager.getInstance().reset();
        AccountParameters.getInstance().setContracts(AccountParameters.getInstance().getContracts());
        Thread.sleep(500);
        assertEquals(3, BackendStandIn.calls("GetSitePicture"));
        waitFor("the next picture", () -> BackendStandIn.calls("GetSitePicture") == 4);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageView photo = pageOf(menu, "30010002").findViewById(R.id.imageView1);
        tap(photo);
        takePhoto(menu);

        waitFor("the photo sent", () -> BackendStandIn.calls("SetSitePicture") == 1
                && ContractImageManager.getInstance().imageForContract("30010002") != null);
        assertNotNull(BackendStandIn.contract("30010002").getJSONObject("sitePicture").getString("base64"));
        Bitmap sent = ContractImageManager.getInstance().imageForContract("30010002");
        waitFor("the photo shown", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap() == sent);
        assertSame(sent, ((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    @Test
    public void aPictureFromTheGalleryTurnedByItsExifIsSentWhole() throws Exception {
        MainMenuActivity menu = home();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(menu.getCacheDir(), "IMG_0007.jpg");
        ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        MediaStoreStandIn.path = picture.getPath();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = Files.readAllBytes(picture.toPath());
        shadowOf(menu.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));

        tap(pageOf(menu, "30010002").findViewById(R.id.imageView1));
        tap(shownDialog().findViewById(R.id.from_gallery_btn));
        ShadowActivity.IntentForResult gallery = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(menu).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor("the picture sent", () -> ContractImageManager.getInstance().imageForContract("30010002") != null);
        Bitmap sent = ContractImageManager.getInstance().imageForContract("30010002");
        assertEquals(800, sent.getWidth());
        assertEquals(1200, sent.getHeight());
    }

    /** The phone's media store, as the gallery's pick reaches it: every query answers its one picture, id 7. */
    public static class MediaStoreStandIn extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {"7", path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
