/*
 * Shows a full-screen dialog where the user picks one of their Facebook photos for a numbered
 * slot. On creation it requests the user's albums from the Graph API and adds a combined album
 * holding every album id at the top of the album list. Tapping an album sends one photo request
 * per album id and switches to a three-column photo grid. The album list's visibility is the state
 * that decides what back does: dismiss from the album list, or return to it from the grid. A
 * chosen photo goes to the target fragment's onActivityResult, so a target fragment must be set
 * before replaceSlot is called.
 */
package de.solrivel.solrivel.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.profile.models.FacebookAlbumModel;
import de.solrivel.solrivel.profile.models.FacebookPhotoModel;
import de.solrivel.solrivel.profile.models.ProfileGalleryDecorater;
import de.solrivel.solrivel.utils.ItemClickSupport;
import de.solrivel.solrivel.utils.ViewUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileGalleryFragment extends DialogFragment {

    /**
     * Result code that sendResult passes along with every slot update.
     */
    private static final int RESULT_UPDATE_SLOT_SELECTED = 235;

    private ProfileGalleryAdapter adapter;
    private ProfileGalleryAlbumAdapter albumsAdapter;
    /**
     * Photos of the album tapped last. A new list replaces it on each tap, and the photo adapter
     * and that tap's request callbacks share it by reference.
     */
    private ArrayList<FacebookPhotoModel> fbPhotos;
    /**
     * Starts empty so the album adapter can be built before the albums response arrives. The
     * albums callback then replaces it with a new list.
     */
    private ArrayList<FacebookAlbumModel> fbAlbums = new ArrayList<>();
    private RecyclerView rvPhotos;
    private RecyclerView rvAlbums;
    private RelativeLayout rltopOverlay;

    public ProfileGalleryFragment(){}

    /**
     * The slot number is stored under "id" in the arguments, which survive fragment recreation.
     * onCreateView reads it back and passes it to the photo adapter.
     */
    public static ProfileGalleryFragment newInstance(int slot) {
        Bundle args = new Bundle();
        args.putInt("id", slot);
        ProfileGalleryFragment fragment = new ProfileGalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gallery_profile, container, false);
        rvPhotos = view.findViewById(R.id.rvGallery);
        rvAlbums = view.findViewById(R.id.rvAlbums);
        rltopOverlay = view.findViewById(R.id.rlTopOverlay);

        // Falls back to slot 0 when no slot was stored. getArguments must not be null, so the
        // fragment has to be created through newInstance.
        int id = getArguments().getInt("id", 0);


        // Three photos per row, spaced by an 8 dp decoration converted to pixels for this screen's
        // density.
        rvPhotos.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rvPhotos.addItemDecoration(
                new ProfileGalleryDecorater(ViewUtils.dpToPx(getContext(), 8) ));

        rvAlbums.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tapping an album loads its photos and switches from the album list to the photo grid.
        ItemClickSupport.addTo(rvAlbums).setOnItemClickListener((recyclerView, position, v) -> {
            final FacebookAlbumModel facebookAlbumModel = albumsAdapter.getItem(position);

            final Bundle params = new Bundle();
            final ArrayList<String> ids = new ArrayList<>();
            // An album that carries an id list, like the combined one built in the albums
            // callback, is loaded through each of those ids; otherwise its own id is used. With
            // three albums, the combined one sends three requests whose photos all land in one
            // list, in whatever order the responses arrive.
            if (facebookAlbumModel.getmIds() == null) {
                ids.add(facebookAlbumModel.getmId());
            } else {
                ids.addAll(facebookAlbumModel.getmIds());
            }

            // Only id, source URL and pixel size are asked for, which is what sendResult later
            // passes on.
            params.putString("fields", "id,source,width,height");

            // A new list on every tap, so photos from a previously opened album do not carry over.
            // The callbacks add to this tap's list, so late answers for an earlier album stay out
            // of it.
            fbPhotos = new ArrayList<>();
            final ArrayList<FacebookPhotoModel> albumPhotos = fbPhotos;

            for(String albumId : ids){
                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        albumId + "/photos",
                        params,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // A null response adds nothing; the grid keeps whatever other
                                // callbacks for this tap have added.
                                if (response != null) {
                                    JSONObject rObj = response.getJSONObject();
                                    // failed requests carry no JSON body
                                    if (rObj == null) {
                                        return;
                                    }
                                    try {
                                        // A missing data array throws JSONException and drops this
                                        // album's answer. Photos parsed before a bad entry stay in
                                        // the list.
                                        JSONArray data = rObj.getJSONArray("data");
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject pObj = data.getJSONObject(i);
                                            FacebookPhotoModel photo = new FacebookPhotoModel(pObj);
                                            albumPhotos.add(photo);
                                            // The adapter is refreshed after every single photo,
                                            // so the grid fills in while parsing goes on.
                                            adapter.notifyDataSetChanged();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );
                // The requests run independently and each callback appends on its own, so the grid
                // may update several times per tap.
                request.executeAsync();
            }

            // Set before any response arrives. The callbacks add to this tap's list and then call
            // notifyDataSetChanged.
            adapter.setDataSet(fbPhotos);
            // The album list is hidden rather than removed, because onBackPressed checks its
            // visibility to choose between going back and dismissing.
            rvAlbums.setVisibility(View.INVISIBLE);
            rvPhotos.setVisibility(View.VISIBLE);
            rltopOverlay.setVisibility(View.GONE);
        });

        // Empty starting list: the grid shows nothing until an album is tapped and setDataSet
        // swaps in that album's list.
        ArrayList<FacebookPhotoModel> photos = new ArrayList<>();

// make request to the /me API
        Bundle params = new Bundle();
        // picture.type(album) asks for each album's cover picture, which is read below from
        // picture.data.url.
        params.putString("fields", "id,name,message,count,picture.type(album)");

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/albums",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response != null) {

                            try {
                                // A new list per response. If parsing throws, the album adapter
                                // never receives it and keeps showing its previous list.
                                fbAlbums = new ArrayList<>();
                                final JSONObject rObj = response.getJSONObject();
                                // A null JSON body or any missing field, including an album
                                // without a picture, throws and is caught below. So one bad entry
                                // leaves the album list unchanged.
                                final JSONArray data = rObj.getJSONArray("data");
                                final ArrayList<String> ids = new ArrayList<>();

                                // Sum of count over all albums, used as the size of the combined
                                // album. For example, albums of 12 and 30 photos give 42.
                                int total = 0;
                                for (int i = 0; i < data.length(); i++) {
                                    FacebookAlbumModel album = new FacebookAlbumModel();
                                    JSONObject pObj = data.getJSONObject(i);
                                    album.setmName(pObj.getString("name"));
                                    album.setmId(pObj.getString("id"));
                                    album.setmCount(pObj.getInt("count"));

                                    final JSONObject pictureJson = pObj.getJSONObject("picture");
                                    final JSONObject picData = pictureJson.getJSONObject("data");

                                    album.setmCoverUrl(picData.getString("url"));

                                    total += pObj.getInt("count");
                                    ids.add(pObj.getString("id"));
                                    fbAlbums.add(album);
                                }
                                // The combined album's cover is the current user's picture,
                                // fetched by CurrentUserManager using the cache directory.
                                RestUser user = CurrentUserManager.getInstance().getUser(getContext().getCacheDir());
                                FacebookAlbumModel allPhotosAlbum = new FacebookAlbumModel(getContext().getResources().getString(R.string.all_photos), total, ids);
                                allPhotosAlbum.setmCoverUrl(user.getPicture());
                                // Inserted at index 0 so the combined album always comes first.
                                fbAlbums.add(0, allPhotosAlbum);
                                albumsAdapter.setDataSet(fbAlbums);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
        );
        request.executeAsync();

        // albumsAdapter is assigned here, after executeAsync, and the albums callback uses it when
        // the response is handled.
        albumsAdapter = new ProfileGalleryAlbumAdapter(getContext(), fbAlbums);
        rvAlbums.setAdapter(albumsAdapter);

        adapter = new ProfileGalleryAdapter(getContext(), photos, id,this);
        rvPhotos.setAdapter(adapter);
        rvPhotos.setHasFixedSize(true);
        // Change animations are turned off for the grid, whose adapter is refreshed once per
        // parsed photo.
        RecyclerView.ItemAnimator animator = rvPhotos.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        rvAlbums = view.findViewById(R.id.rvAlbums);
        rvAlbums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvAlbums.setVisibility(View.GONE);
                rvPhotos.setVisibility(View.VISIBLE);
                rvPhotos.setVisibility(View.GONE);
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * The dialog's back key steps through the two levels instead of always closing.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {

                if(rvAlbums.getVisibility() == View.VISIBLE){
                    dismiss();
                }else {
                    // Back from the grid restores the album list and the top overlay that the
                    // album tap hid.
                    rvPhotos.setVisibility(View.GONE);
                    rvAlbums.setVisibility(View.VISIBLE);
                    rltopOverlay.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog, hence the check. The
        // window is stretched to fill the screen and given a fully transparent background.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

    }

    @Override
    public void onResume() {
        // The hosting activity's action bar is hidden next, so the host must be an
        // AppCompatActivity that has one; otherwise the cast or the call fails.
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

    }

    /**
     * Hands the chosen photo to the target fragment for the given slot.
     */
    public void replaceSlot(final int slot, FacebookPhotoModel photo) {
        sendResult(RESULT_UPDATE_SLOT_SELECTED, slot, photo);
    }

    /**
     * Puts the photo's source URL, width, height, id and the slot into Intent extras. It calls the
     * target fragment's onActivityResult directly, with the request code stored alongside the
     * target.
     */
    private void sendResult(int resultCode, int slot, FacebookPhotoModel photo) {
        Intent intent = new Intent();
        intent.putExtra("url", photo.getmSource());
        intent.putExtra("position", slot);
        intent.putExtra("width", photo.getmWidth());
        intent.putExtra("height", photo.getmHeight());
        intent.putExtra("sourceId", photo.getmId());
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
}
