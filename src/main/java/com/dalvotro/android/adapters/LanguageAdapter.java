/*
 * Shows a list of Language objects in a spinner-style widget, using the same single-line row for
 * the closed view and the drop-down. The adapter keeps its own list reference. Count, item lookup,
 * position lookup and row binding all read from that list rather than from the ArrayAdapter's
 * internal storage.
 */
package com.dalvotro.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvotro.android.R;
import com.dalvotro.android.classes.Language;

import java.util.List;

public class LanguageAdapter extends ArrayAdapter<Language>
{
    private List<Language> languages;

    public LanguageAdapter(List<Language> languages, int textViewResourceId, Context context)
    {
        // The superclass gets no list, so its own item store stays empty. That is why getCount,
        // getItem and getPosition are overridden to read languages instead.
        super(context, textViewResourceId);

        this.languages = languages;
    }

    @Override
    public int getCount()
    {
        return this.languages.size();
    }

    @Override
    public Language getItem(int position)
    {
        return this.languages.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return setView(position, convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return setView(position, convertView);
    }

    private View setView(int position, View convertView)
    {
        // A recycled row is reused as is and only its text is replaced. When there is none,
        // item_language is inflated with no parent.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_language, null);
        }

        Language language = this.languages.get(position);

        TextView textView = convertView.findViewById(R.id.language_name);
        textView.setText(language.getName());

        return convertView;
    }

    @Override
    public int getPosition(Language item)
    {
        return languages.indexOf(item);
    }
}
