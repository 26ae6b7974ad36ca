package zwee.ly.record;

import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.keepnet.pro.R;

import com.squareup.picasso.Picasso;

import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zwee.ly.c2.android.Utils;
import zwee.ly.dao.Angler;
import zwee.ly.database.Anglers;
import zwee.ly.database.Fish;
import zwee.ly.database.Lodge;
import zwee.ly.database.Spec;
import zwee.ly.keepnet.BaseActivity;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.overview.Overview;

/**
 * One-screen form that edits a stored fish (the "guid" extra): its size (or size band), species,
 * lodge and angler, below its media. A new fish starts with the camera: without the "edit" extra
 * it hands over to AddCamera, whose own steps record the fish.
 */
public class Add extends BaseActivity {

    /**
     * The stored row being edited.
     */
    Fish fish;
    String video;
    String remotePhoto;

    List<Angler> anglers = new ArrayList<>();
    AnglersAdapter anglersAdapter;
    List<Integer> speciesIds = new ArrayList<>();
    /**
     * Lodge ids in spinner order; the first is 0, "None".
     */
    List<Integer> lodgeIds = new ArrayList<>();

    EditText sizeEditText;
    Button sizeBandButton;
    /**
     * The size of the chosen band, 0 while none is chosen.
     */
    double bandSize;
    AlertDialog sizeBandsDialog;
    Spinner speciesSpinner;
    Spinner lodgeSpinner;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getIntent().getBooleanExtra("edit", false)) {
            // AddCamera passes its capture on to the size, species, angler and lodge steps, which
            // save the fish; nothing comes back here.
            startActivity(new Intent(this, AddCamera.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_add);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Edit Fish");

        fish = MyApplication.realm.where(Fish.class).equalTo("guid", getIntent().getStringExtra("guid")).findFirst();
        if (fish == null) {
            popToast(this, "This fish is no longer stored.");
            close();
            return;
        }

        initViews();
        checkIfFormIsReady();
    }

    void initViews() {
        // The extras hold the fish's values; a caller that leaves one out gets the stored value.
        int anglerId = getIntent().getIntExtra("anglerid", fish.getAngler_id());
        double weight = getIntent().getDoubleExtra("weight", fish.getWeight());
        int speciesId = getIntent().getIntExtra("speciesId", fish.getSpeciesId());
        int lodgeId = getIntent().getIntExtra("lodgeId", fish.getLodgeId());
        video = getIntent().getStringExtra("video");
        remotePhoto = getIntent().getStringExtra("remote_photo");
        if (video == null) video = fish.getVideo();
        if (remotePhoto == null) remotePhoto = fish.getRemote_photo();

        showMedia();

        // Size
        TextView sizeLabel = findViewById(R.id.size_label);
        sizeEditText = findViewById(R.id.weight);
        sizeBandButton = findViewById(R.id.size_band);
        if (!MyApplication.isSizeBands) {
            if (MyApplication.unit.equalsIgnoreCase("cm")) {
                sizeLabel.setText("Length (cm)");
            } else if (MyApplication.unit.equalsIgnoreCase("lb")) {
                sizeLabel.setText("Weight (lb)");
            } else {
                sizeLabel.setText("Weight (kg)");
            }
            sizeBandButton.setVisibility(View.GONE);
            if (weight > 0) {
                sizeEditText.setText(String.valueOf(weight));
            }
            sizeEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    checkIfFormIsReady();
                }
            });
        } else {
            sizeLabel.setText("Size Band");
            sizeEditText.setVisibility(View.GONE);
            if (weight > 0) {
                bandSize = weight;
                sizeBandButton.setText(Overview.getBandFromSize(weight));
            }
            sizeBandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSizeBands();
                }
            });
        }

        // Species
        List<String> speciesTitles = new ArrayList<>();
        RealmResults<Spec> specs = MyApplication.realm.where(Spec.class).findAll();
        for (int i = 0; i < specs.size(); i++) {
            speciesIds.add(specs.get(i).getSpeciesId());
            speciesTitles.add(specs.get(i).realmGet$title());
        }
        speciesSpinner = findViewById(R.id.species);
        speciesSpinner.setAdapter(spinnerAdapter(speciesTitles));
        if (speciesIds.indexOf(speciesId) >= 0) {
            speciesSpinner.setSelection(speciesIds.indexOf(speciesId));
        }

        // Lodge: "None" first, then the competition's lodges, as in AddLodge.
        List<String> lodgeTitles = new ArrayList<>();
        lodgeIds.add(0);
        lodgeTitles.add("None");
        RealmResults<Lodge> lodges = MyApplication.realm.where(Lodge.class).equalTo("competitionId", MyApplication.competitionId).findAll();
        for (int i = 0; i < lodges.size(); i++) {
            lodgeIds.add(lodges.get(i).getId());
            lodgeTitles.add(lodges.get(i).getTitle());
        }
        lodgeSpinner = findViewById(R.id.lodge);
        lodgeSpinner.setAdapter(spinnerAdapter(lodgeTitles));
        if (lodgeIds.indexOf(lodgeId) >= 0) {
            lodgeSpinner.setSelection(lodgeIds.indexOf(lodgeId));
        }
        if (lodges.size() == 0) {
            findViewById(R.id.lodge_label).setVisibility(View.GONE);
            lodgeSpinner.setVisibility(View.GONE);
        }

        // Anglers: AnglersAdapter keeps the choice in each Angler's selected flag.
        RealmResults<Anglers> teamAnglers = MyApplication.realm.where(Anglers.class).equalTo("teamId", MyApplication.teamId).findAll();
        for (int i = 0; i < teamAnglers.size(); i++) {
            Angler angler = new Angler();
            angler.id = teamAnglers.get(i).getId();
            angler.name = teamAnglers.get(i).getName();
            angler.selected = angler.id == anglerId;
            anglers.add(angler);
        }
        // The adapter selects a lone angler only once its row is drawn; the form counts it at once.
        if (anglers.size() == 1) {
            anglers.get(0).selected = true;
        }
        anglersAdapter = new AnglersAdapter(this, anglers, this);
        ((ListView) findViewById(R.id.anglers)).setAdapter(anglersAdapter);

        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private ArrayAdapter<String> spinnerAdapter(List<String> titles) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Shows the local photo, or a frame of the local video with the play icon, or else the
     * server's photo. With none of them the media area is hidden.
     */
    void showMedia() {
        ImageView mediaView = findViewById(R.id.video);
        if (video != null && !video.isEmpty()) {
            if (Utils.getMimeType(video).contains("image")) {
                Picasso.with(this).load(new File(video)).placeholder(R.drawable.default_image).into(mediaView);
            } else {
                mediaView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(video, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND));
                findViewById(R.id.play).setVisibility(View.VISIBLE);
            }
        } else if (remotePhoto != null && !remotePhoto.isEmpty() && !remotePhoto.equals("null")) {
            Picasso.with(this).load(remotePhoto).placeholder(R.drawable.default_image).into(mediaView);
        } else {
            findViewById(R.id.media_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Lists the competition's size bands, as AddSizeBands does; a tap picks that band.
     */
    void showSizeBands() {
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SizeBandsDialogAdapter(AddSizeBands.storedBands(), this, new SizeBandsListener() {
            @Override
            public void onClick(SizeBandsModel model) {
                bandSize = Double.parseDouble(model.getSize());
                sizeBandButton.setText(model.getColor());
                sizeBandsDialog.dismiss();
                checkIfFormIsReady();
            }
        }));

        sizeBandsDialog = new AlertDialog.Builder(this)
                .setTitle("Select Size Band")
                .setView(recyclerView)
                .create();
        sizeBandsDialog.show();
    }

    Angler getSelectedAngler() {
        for (int i = 0; i < anglers.size(); i++) {
            if (anglers.get(i).selected) {
                return anglers.get(i);
            }
        }
        return null;
    }

    /**
     * The typed size or the chosen band's size; 0 while there is none or the text is not a
     * number.
     */
    double getSize() {
        if (MyApplication.isSizeBands) {
            return bandSize;
        }
        try {
            return Double.parseDouble(sizeEditText.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Offers the save only once an angler and a size are given. AnglersAdapter calls this after
     * each choice of angler.
     */
    public void checkIfFormIsReady() {
        saveButton.setEnabled(getSelectedAngler() != null && getSize() > 0);
    }

    void save() {
        Angler angler = getSelectedAngler();
        double size = getSize();
        int speciesId = speciesIds.isEmpty() ? 0 : speciesIds.get(speciesSpinner.getSelectedItemPosition());
        int lodgeId = lodgeIds.get(lodgeSpinner.getSelectedItemPosition());

        MyApplication.realm.beginTransaction();
        fish.setAngler_id(angler.id);
        fish.setAngler(angler.name);
        Utils.setCatch(fish, size, speciesId, lodgeId);
        // A fish the server already has is sent to fish/update; one not yet sent keeps its
        // state, and a fish with missing info is now complete, so it goes as new.
        if (fish.getSynced().equals("synced") || fish.getSynced().equals("edited")) {
            fish.setSynced("edited");
        } else if (fish.getSynced().equals("incomplete")) {
            fish.setSynced("new");
        }
        MyApplication.realm.commitTransaction();

        // The detail screen closes on its next resume.
        MyApplication.fishEdited = true;
        MyApplication.refreshSingleDayListings = true;
        MyApplication.refreshListings = true;
        MyApplication.refreshOverview = true;
        Utils.playDoneTone(this);
        popToast(this, "Fish saved");
        close();
    }

    public void close() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        close();
    }
}
