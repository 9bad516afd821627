/*
 * Binds a list of city entries to RecyclerView rows. Each row shows either a plain label or a
 * checkbox, depending on a flag fixed at construction. The city whose id matches the
 * CITY_ID_FOR_PROD integer resource gets a bold theme-coloured font. Each city's image is shown or
 * hidden per entry. Row taps and checkbox toggles both go to the single OnItemClickListener passed
 * in. The list is held by reference, so a caller that changes it must notify the adapter itself.
 */
package com.pelvenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import product.clicklabs.jugnoo.driver.ui.models.CityResponse;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.driver.toleka.R;

public class CityAdapter<T extends CityResponse.City> extends RecyclerView.Adapter<CityAdapter<T>.ViewHolder> {



    /**
     * Held by reference, not copied; the owner's later changes appear after a notify call, and a
     * null list yields zero rows.
     */
    private List<T> cities;
    private OnItemClickListener<T>  listener;


    private Context context;
    /**
     * When true each row shows the checkbox, which carries the label, and hides the text view;
     * when false the reverse.
     */
    private boolean showCheckBox;

    CityAdapter(Context context, boolean showCheckBox, List<T> cities, OnItemClickListener<T> listener) {
        this.context = context;
        this.cities = cities;
        this.showCheckBox = showCheckBox;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_country, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T city = cities.get(position);
        holder.countryNameText.setText(city.getLabel());
        holder.checkbox.setText(city.getLabel());
        int image = city.getImage(context);
        holder.checkbox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        holder.countryNameText.setVisibility(showCheckBox ? View.GONE : View.VISIBLE);
        // Drop the listener of a recycled row so setChecked doesn't report the previous city
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(city.isSelected());
        // Both string literals are identical, so the first clause reduces to comparing the city id
        // with CITY_ID_FOR_PROD and the second clause can never hold. Font and colour are set in
        // both branches so a recycled row doesn't keep an earlier highlight.
        if (("https://prod-api.example".equals("https://prod-api.example") && city.getCityId() == context.getResources().getInteger(R.integer.CITY_ID_FOR_PROD)) || (!"https://prod-api.example".equals("https://prod-api.example") && city.getCityId() == context.getResources().getInteger(R.integer.CITY_ID_FOR_DEV))) {
            holder.countryNameText.setTypeface(Fonts.mavenBold(context));
            holder.countryNameText.setTextColor(ContextCompat.getColor(context,R.color.themeColor));
        }else{
            holder.countryNameText.setTypeface(Fonts.mavenRegular(context));
            holder.countryNameText.setTextColor(ContextCompat.getColor(context,R.color.textColor));
        }
        if (city.showImage()) {
            holder.countryFlagImageView.setVisibility(View.VISIBLE);
            // A value of -1 from getImage means no drawable; setting resource 0 clears any image a
            // recycled row still shows.
            if (image != -1) {
                holder.countryFlagImageView.setImageResource(image);
            } else {
                holder.countryFlagImageView.setImageResource(0);
            }
        } else {
            holder.countryFlagImageView.setVisibility(View.GONE);
        }



        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicked(city);
            }
        });
        // Attached after setChecked so the initial state isn't reported; any later toggle, on or
        // off, reports the same city as a row tap.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onItemClicked(city);
            }
        });

    }



    @Override
    public int getItemCount() {
        return cities == null ? 0 : cities.size();
    }

    /**
     * Caches the four views of item_country and sets a regular typeface once; onBindViewHolder
     * later overrides the name text's font per city.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView countryNameText;
        private ImageView countryFlagImageView;
        private CheckBox  checkbox;
        private RelativeLayout rootView;

        ViewHolder(View itemView) {
            super(itemView);
            countryFlagImageView = itemView.findViewById(obvalin.agent.sdk.R.id.country_flag);
            countryNameText = itemView.findViewById(obvalin.agent.sdk.R.id.country_title);
            countryNameText.setTypeface(Fonts.mavenRegular(context));
            rootView = itemView.findViewById(obvalin.agent.sdk.R.id.rootView);
            checkbox = itemView.findViewById(com.sydedex.R.id.checkbox);
            checkbox.setTypeface(Fonts.mavenRegular(context));
        }
    }

}
