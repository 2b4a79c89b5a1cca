/*
 * Edits the user's private profile data and an avatar video, then passes the filled UserInfo to
 * the host. onAttach casts the activity to both listener interfaces, and onViewCreated takes the
 * host's user, or a new one, fills the fields and sets up LocationDataLoader for country and city.
 * Picking a video saves one frame of it as a PNG in the cache. On save, fillProfile checks the
 * required fields, writes the form into the user, starts the avatar upload on a background thread
 * and calls onFillMainProfileInfo.
 */
package com.mitevex.humanetcore.fragments.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mitevex.humanetcore.Constants;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.interfaces.SpiceContext;
import com.mitevex.humanetcore.jobs.SaveVideoToUploadJob;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.model.VideoInfo;
import com.mitevex.humanetcore.modules.LocationDataLoader;
import com.mitevex.humanetcore.utils.FilePathHelper;
import com.mitevex.humanetcore.views.widgets.CityAutoCompleteView;
import com.mitevex.humanetcore.views.widgets.CountrySpinnerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Private part of the profile: name, gender, birth date, country, city and an avatar video. The
 * button writes the form into the host's user and hands it to OnFillMainProfileListener. The host
 * must implement both listeners.
 */
public class ProfilePrivateInfoFragment extends BaseProfileFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private static final String TAG = ProfilePrivateInfoFragment.class.getSimpleName();
    /**
     * Argument key; with no arguments at all the screen is not in edit mode.
     */
    private static final String ARG_EDIT_MODE = "edit_mode";
    /**
     * Request code that onActivityResult checks to recognise the avatar pick.
     */
    private static final int REQUEST_AVATAR = 1;

    private OnFillMainProfileListener mOnFillMainProfileListener;
    /**
     * The user the form writes into: the host's one, or a new one made in onViewCreated when the
     * host has none.
     */
    private UserInfo mUserInfo;
    private LocationDataLoader mLocationDataLoader;

    private EditText mFirstNameView;
    private EditText mLastNameView;
    private RadioGroup mGenderGroup;
    private Button mBirthDateButton;
    private ImageView mAvatarView;

    /**
     * -1 means no birth date chosen.
     */
    private long mBirthDate = -1;
    /**
     * The picked avatar video and its first frame, kept until the form is saved.
     */
    private Uri mAvatarVideoUri;
    /**
     * Assigned together with mAvatarVideoUri and only after the PNG is written, so whenever the
     * uri is set this file is set too.
     */
    private File mAvatarImageFile;

    public interface OnFillMainProfileListener {
        void onFillMainProfileInfo(UserInfo info);
    }

    /**
     * Public no-argument constructor the framework needs to recreate the fragment; newInstance
     * adds the arguments.
     */
    public ProfilePrivateInfoFragment() {
    }

    public static ProfilePrivateInfoFragment newInstance() {
        return newInstance(false);
    }

    /**
     * In edit mode the button saves; otherwise it leads on to the next registration step.
     */
    public static ProfilePrivateInfoFragment newInstance(boolean isEditMode) {
        ProfilePrivateInfoFragment fragment = new ProfilePrivateInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_EDIT_MODE, isEditMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host does not implement this interface as well.
        mOnFillMainProfileListener = (OnFillMainProfileListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_private_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null user gives an empty form, and the fresh UserInfo created for it is the one handed
        // back on save.
        mUserInfo = mOnProfileFillListener.getUserInfo();
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }

        mFirstNameView = (EditText) view.findViewById(R.id.first_name);
        mFirstNameView.setText(mUserInfo.getFName());
        mLastNameView = (EditText) view.findViewById(R.id.last_name);
        mLastNameView.setText(mUserInfo.getLName());

        mGenderGroup = (RadioGroup) view.findViewById(R.id.gender);
        // Any gender other than MALE, an unset one included, preselects female.
        mGenderGroup.check(mUserInfo.getGender() == UserInfo.MALE ? R.id.gender_male : R.id.gender_female);

        // showBirthDate shows the hint text only when this value is -1.
        mBirthDate = mUserInfo.getBirthDate();
        mBirthDateButton = (Button) view.findViewById(R.id.birth_date);
        mBirthDateButton.setOnClickListener(this);
        showBirthDate();

        mAvatarView = (ImageView) view.findViewById(R.id.avatar);
        mAvatarView.setOnClickListener(this);
        // An empty avatar is not loaded, so the view keeps the image its layout gives it.
        if (!TextUtils.isEmpty(mUserInfo.getAvatar())) {
            ImageLoader.getInstance().displayImage(mUserInfo.getAvatar(), mAvatarView);
        }

        // The activity must also be a SpiceContext or this cast throws; the loader starts from the
        // user's city id.
        mLocationDataLoader = new LocationDataLoader(((SpiceContext) getActivity()).getSpiceManager(),
                (CityAutoCompleteView) view.findViewById(R.id.sp_city),
                (CountrySpinnerView) view.findViewById(R.id.sp_country),
                mUserInfo.getCityId());

        Button nextButton = (Button) view.findViewById(R.id.btn_next);
        // Without arguments, as with the bare constructor, the button keeps its layout text.
        if (getArguments() != null && getArguments().getBoolean(ARG_EDIT_MODE)) {
            nextButton.setText(R.string.screens_save);
        }
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next) {
            fillProfile();
        } else if (id == R.id.birth_date) {
            selectBirthDate();
        } else if (id == R.id.avatar) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // The picked video comes back to onActivityResult under REQUEST_AVATAR.
            intent.setType("video/*");
            startActivityForResult(intent, REQUEST_AVATAR);
        }
    }

    private void selectBirthDate() {
        // The dialog opens on today when no date is set, otherwise on the stored date.
        Calendar calendar = Calendar.getInstance();
        if (mBirthDate != -1) {
            calendar.setTimeInMillis(mBirthDate);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Dates after the current moment cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the stored value is midnight of that day in the
        // default time zone; monthOfYear is 0-based as Calendar expects, so 15 March arrives as
        // month 2.
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        mBirthDate = calendar.getTimeInMillis();
        showBirthDate();
    }

    private void showBirthDate() {
        if (mBirthDate != -1) {
            // Uses the shared Constants.DATE_FORMAT; with -1 the hint text is shown instead.
            mBirthDateButton.setText(Constants.DATE_FORMAT.format(new Date(mBirthDate)));
        } else {
            mBirthDateButton.setText(R.string.profile_private_info_birth_date);
        }
    }

    /**
     * EditProfileActivity forwards results on top of the support library's own delivery, so the
     * same pick can arrive twice; a repeated uri is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled or empty pick, and a uri equal to the one already held all
        // leave the current choice untouched.
        if (requestCode != REQUEST_AVATAR || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || data.getData().equals(mAvatarVideoUri)) {
            return;
        }

        Uri videoUri = data.getData();
        // A timestamped name per pick, so an earlier frame file is not overwritten.
        File imageFile = new File(FilePathHelper.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".png");
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getActivity(), videoUri);
            // The result can be null, in which case compress throws and the catch below keeps the
            // previous avatar.
            Bitmap frame = retriever.getFrameAtTime();
            retriever.release();

            FileOutputStream out = new FileOutputStream(imageFile);
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            // The state changes only after the PNG is written, so a failed pick changes nothing.
            mAvatarVideoUri = videoUri;
            mAvatarImageFile = imageFile;
            mAvatarView.setImageBitmap(frame);
        } catch (Exception e) {
            Log.e(TAG, "no frame from the avatar video", e);
        }
    }

    private void fillProfile() {
        // Trimmed, so a name of spaces alone counts as missing.
        String firstName = mFirstNameView.getText().toString().trim();
        int countryId = mLocationDataLoader.getSelectedCountryId();
        int cityId = mLocationDataLoader.getSelectedCityId();
        // Position 0 of the country list is the hint, with id 0.
        if (TextUtils.isEmpty(firstName) || countryId <= 0 || cityId <= 0) {
            Toast.makeText(getActivity(), R.string.profile_private_info_error_required, Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached only with a first name, country and city; every field is written before the host
        // is told.
        mUserInfo.setFName(firstName);
        mUserInfo.setLName(mLastNameView.getText().toString().trim());
        mUserInfo.setGender(mGenderGroup.getCheckedRadioButtonId() == R.id.gender_male ? UserInfo.MALE : UserInfo.FEMALE);
        // -1 is stored as it is when no date was picked.
        mUserInfo.setBirthDate(mBirthDate);
        mUserInfo.setCountryId(countryId);
        mUserInfo.setCountry(mLocationDataLoader.getSelectedCountryName());
        mUserInfo.setCityId(cityId);
        mUserInfo.setCity(mLocationDataLoader.getSelectedCityName());

        if (mAvatarVideoUri != null) {
            // A "file" avatar is shown locally and not sent as photo; the upload replaces it
            // with the server's thumb.
            mUserInfo.setAvatar(Uri.fromFile(mAvatarImageFile).toString());
            // The uri is cleared after the upload starts, so saving again does not queue the same
            // video a second time.
            uploadAvatar(mAvatarVideoUri, mAvatarImageFile);
            mAvatarVideoUri = null;
        }

        // Called whether or not an avatar was picked.
        mOnFillMainProfileListener.onFillMainProfileInfo(mUserInfo);
    }

    /**
     * Copies the picked video off the main thread and queues it as an avatar video
     * (VideoInfo.AVATAR), which the upload sends with avatar=1.
     */
    private void uploadAvatar(final Uri videoUri, final File imageFile) {
        // Taken on the main thread, since getActivity can return null once the fragment is
        // detached while the thread still runs.
        final ContentResolver resolver = getActivity().getContentResolver();
        new Thread() {
            @Override
            public void run() {
                // A fixed name, so each upload overwrites the previous copy.
                File videoFile = new File(FilePathHelper.getCacheDir(), "avatar.mp4");
                try {
                    // A failing or null stream lands in the catch, which logs and queues no
                    // upload.
                    FileUtils.copyInputStreamToFile(resolver.openInputStream(videoUri), videoFile);
                } catch (Exception e) {
                    Log.e(TAG, "avatar video not copied", e);
                    return;
                }
                VideoInfo videoInfo = new VideoInfo();
                // The job gets the cache copies, not the picked content uri, as the video and
                // image paths.
                videoInfo.setVideoPath(videoFile.getAbsolutePath());
                videoInfo.setImagePath(imageFile.getAbsolutePath());
                videoInfo.setAvatarType(VideoInfo.AVATAR);
                // Already on a worker thread, so the job runs here rather than on its own.
                new SaveVideoToUploadJob(videoInfo).run();
            }
        }.start();
    }
}
