/*
 * Shows the enterprise's agencies in a list read straight from the hosting LandingActivity's
 * filterAgencyList, so the adapter holds no copy and only reflects changes to that list when
 * refreshListview is called. A tap stores the agency at that position as the selected one, then
 * starts a fresh LandingActivity and finishes the current one, so the whole screen is rebuilt for
 * the new agency.
 */
package com.syronix.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;

/**
 * Lists the agencies of the enterprise (the activity's filterAgencyList). Picking one makes it the
 * selected agency and opens the app again for it.
 */
public class ChangeAgencyFrag extends Fragment {
    /**
     * Null until onCreateView runs; refreshListview checks for that.
     */
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView lvAgency = (ListView) inflater.inflate(R.layout.change_agency_frag, container, false);
        adapter = new AgencyAdapter();
        lvAgency.setAdapter(adapter);
        lvAgency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LandingActivity activity = (LandingActivity) getActivity();
                // The row position indexes filterAgencyList directly, the same way getItem and
                // getView do.
                ConstantData.setSelectedAgency(activity, activity.filterAgencyList.get(position));
                // The new LandingActivity is started before this one finishes, so the app reopens
                // for the agency just stored instead of closing.
                startActivity(new Intent(activity, LandingActivity.class));
                activity.finish();
            }
        });
        return lvAgency;
    }

    public void refreshListview() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class AgencyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 while the fragment is detached, so the list draws empty instead of
            // failing.
            return getActivity() == null ? 0 : ((LandingActivity) getActivity()).filterAgencyList.size();
        }

        @Override
        public Object getItem(int position) {
            return ((LandingActivity) getActivity()).filterAgencyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; simple_list_item_1 is a single TextView, so the
            // whole row is cast to one.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((TextView) convertView).setText(((LandingActivity) getActivity()).filterAgencyList.get(position).getName());
            return convertView;
        }
    }
}
