/*
 * Shows an expandable list of three legal sections, each with a single child that holds its text.
 * The titles and texts are built here and handed to the inner adapter, whose group and child
 * counts come from those lists. Expanding a section collapses the others. Tapping the third
 * section also opens CookiesActivity.
 */
package com.taltatix.eclients.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.CookiesActivity;

import java.util.ArrayList;

public class EulaFragment extends Fragment  {

    private ExpandableListView listView;
    private EulaListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.eula_fragment, container, false);

        listView = (ExpandableListView) v.findViewById(R.id.listView);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group, so at most one section is open at a time.
                int len = adapter.getGroupCount();
                for (int i = 0; i < len; i++) {
                    if (i != groupPosition) {
                        listView.collapseGroup(i);
                    }
                }
            }
        });
        listView.setOnGroupClickListener(this::onGroupClick);


        ArrayList<String> elements = new ArrayList<>();
        elements.add("Mentions légales");
        elements.add("Confidentialité");
        elements.add("Cookies et statistiques");

        ArrayList<CharSequence> elementsContent = new ArrayList<>();
        elementsContent.add(getText(R.string.informations_legals));
        elementsContent.add(getText(R.string.informations_confidentiality));
        // The cookies section has empty text; its content is shown by CookiesActivity, which
        // onGroupClick opens.
        elementsContent.add("");



        adapter = new EulaListAdapter(getActivity(), elements, elementsContent);
        listView.setAdapter(adapter);


        return v;
    }

    private boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        // Index 2 is the third group, the cookies entry. Returning false lets the list handle the
        // click as usual, so the group still expands.
        if (i == 2) {
            Intent intent = new Intent(getActivity(), CookiesActivity.class);
            startActivity(intent);
        }
        return false;
    }


    /**
     * Gives each group exactly one child. Titles and texts are both indexed by group position, so
     * the two lists must be the same length.
     */
    private class EulaListAdapter extends BaseExpandableListAdapter {

        private ArrayList<String> groupTitles;
        private ArrayList<CharSequence> childTitles;
        private Context context;


        public EulaListAdapter(Context context, ArrayList<String> groupTitles, ArrayList<CharSequence> childTitles) {
            this.context = context;
            this.groupTitles = groupTitles;
            this.childTitles = childTitles;
        }


        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }



        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // childPosition is ignored because each group has a single child: the text at the
            // group's index.
            return childTitles.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final CharSequence title = (CharSequence) getChild(groupPosition, childPosition);

            // Recycled views are reused; a new one is inflated only when none is supplied.
            if(convertView == null){
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.eula_child_layout, parent, false);
            }


            TextView txt = (TextView) convertView.findViewById(R.id.title_txt);
            txt.setText(title);
            // Removes all compound drawables from the text view, so only the text is shown.
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            final String title = (String) getGroup(groupPosition);

            if(convertView == null){
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.eula_group_layout, parent, false);
            }

            TextView txt = (TextView) convertView.findViewById(R.id.title_txt);
            txt.setText(title);


            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids equal positions, and neither list changes after construction, so the ids stay
            // stable.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children cannot be selected, so tapping a section's text has no effect.
            return false;
        }
    }

}
