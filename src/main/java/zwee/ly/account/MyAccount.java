package zwee.ly.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.keepnet.pro.R;

import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONObject;

import zwee.ly.dao.Angler;
import zwee.ly.database.Anglers;
import zwee.ly.database.History;
import zwee.ly.keepnet.BaseFragment;
import zwee.ly.keepnet.MainActivity;
import zwee.ly.keepnet.MyApplication;
import zwee.ly.listings.List;
import zwee.ly.settings.SponsorsActivity;
import zwee.ly.settings.StorageActivity;
import zwee.ly.settings.TeamMembersAdapter;

/**
 * The "My Account" tab: the team, its competition and anglers, the settings screens, previous
 * logins and log out. A toggle at the top swaps the account view for the catches by day (List),
 * held in listings_container.
 */
public class MyAccount extends BaseFragment {

    View accountLayout;
    View listingsContainer;
    TextView accountToggle, catchesToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_account, container, false);
        initViews();
        return rootView;
    }

    public void initViews() {
        accountLayout = rootView.findViewById(R.id.account_layout);
        listingsContainer = rootView.findViewById(R.id.listings_container);
        accountToggle = (TextView) rootView.findViewById(R.id.account_toggle);
        catchesToggle = (TextView) rootView.findViewById(R.id.catches_toggle);

        ((TextView) rootView.findViewById(R.id.team_name)).setText(MyApplication.team);
        ((TextView) rootView.findViewById(R.id.competition_title)).setText(MyApplication.competitionTitle);

        toggle(true);
        initTeamMembers();
        initHistory();

        accountToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccount();
            }
        });

        catchesToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCatches();
            }
        });

        rootView.findViewById(R.id.sponsors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SponsorsActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
            }
        });

        rootView.findViewById(R.id.device_storage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), StorageActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
            }
        });

        rootView.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    /**
     * The team's Realm Anglers, copied into dao.Angler for TeamMembersAdapter.
     */
    public void initTeamMembers() {
        ArrayList<Angler> anglerList = new ArrayList<>();
        RealmResults<Anglers> anglers = MyApplication.realm.where(Anglers.class).equalTo("teamId", MyApplication.teamId).findAll();
        for (int i = 0; i < anglers.size(); i++) {
            Angler angler = new Angler();
            angler.id = anglers.get(i).getId();
            angler.name = anglers.get(i).getName();
            anglerList.add(angler);
        }
        ListView members = (ListView) rootView.findViewById(R.id.team_members);
        TeamMembersAdapter adapter = new TeamMembersAdapter(getActivity(), anglerList, getActivity());
        members.setAdapter(adapter);
        setListViewHeight(members);
    }

    /**
     * Inside a ScrollView a ListView measures only its first row, so its height is set to the sum
     * of its rows.
     */
    void setListViewHeight(ListView list) {
        ListAdapter adapter = list.getAdapter();
        int width = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = height + list.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        list.setLayoutParams(params);
    }

    /**
     * One row per login kept in History, other than the current team's. A tap logs in again with
     * that login's password.
     */
    public void initHistory() {
        LinearLayout historyList = (LinearLayout) rootView.findViewById(R.id.history_list);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        RealmResults<History> history = MyApplication.realm.where(History.class).findAll();
        int count = 0;
        for (int i = 0; i < history.size(); i++) {
            final History h = history.get(i);
            if (h.realmGet$id() == MyApplication.teamId) {
                continue;
            }
            TextView row = (TextView) inflater.inflate(R.layout.row_history, historyList, false);
            row.setText(h.realmGet$team() + " – " + h.realmGet$competition());
            final String password = h.realmGet$password();
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchCompetition(password);
                }
            });
            historyList.addView(row);
            count++;
        }
        if (count == 0) {
            rootView.findViewById(R.id.history_title).setVisibility(View.GONE);
        }
    }

    /**
     * The device is first deregistered from this team, as at log out. Login goes straight back to
     * MainActivity while loggedIn is set, so it is cleared (in memory only) for Login to submit
     * the password.
     */
    public void switchCompetition(final String password) {
        final Activity activity = getActivity();
        new MainActivity.DeregisterDevice() {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                MyApplication.loggedIn = false;
                Intent intent = new Intent(activity, Login.class);
                intent.putExtra("Password", password);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        }.execute();
    }

    /**
     * The logout request needs the access token, so the stored login is cleared only once it has
     * finished, whatever its result.
     */
    public void logout() {
        final Activity activity = getActivity();
        showLoader("Logging out", "Please wait...");
        new MainActivity.DeregisterDevice() {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                Login.clearLogin();
                Intent intent = new Intent(activity, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        }.execute();
    }

    public void showAccount() {
        Fragment list = getChildFragmentManager().findFragmentById(R.id.listings_container);
        if (list != null) {
            getChildFragmentManager().beginTransaction().remove(list).commit();
        }
        listingsContainer.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
        toggle(true);
        ((MainActivity) getActivity()).setActionBarTitle("My Account");
    }

    /**
     * A new List each time, so its title, filter item and totals are fresh.
     */
    public void showCatches() {
        accountLayout.setVisibility(View.GONE);
        listingsContainer.setVisibility(View.VISIBLE);
        toggle(false);
        getChildFragmentManager().beginTransaction().replace(R.id.listings_container, new List()).commit();
    }

    /**
     * Colours the two toggles the way Results colours its teams/anglers switch.
     */
    void toggle(boolean account) {
        TextView on = account ? accountToggle : catchesToggle;
        TextView off = account ? catchesToggle : accountToggle;
        on.setTextColor(getResources().getColor(android.R.color.white));
        on.setBackgroundColor(getResources().getColor(R.color.orange));
        off.setTextColor(getResources().getColor(R.color.very_light_blue));
        off.setBackgroundColor(getResources().getColor(R.color.grey_light));
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the catches are showing, List sets the title in its own onResume, which runs
        // after this one.
        if (accountLayout.getVisibility() == View.VISIBLE) {
            ((MainActivity) getActivity()).setActionBarTitle("My Account");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
}
