/*
 * Three linked wheels select a province, a city and a third level (named country), filled from the
 * assets file area.json. initView inflates the layout, sizes the text and loads the data, then
 * attaches a change listener to each wheel. A change on a higher wheel rebuilds the adapters of
 * the wheels below it from the chosen parent's children and resets them to the first entry. Every
 * change then recomputes the three selected names and passes them to the OnAreaSelectedListener,
 * if one is set. mListCity and mListCountry always hold the children of the current selection,
 * which getCurrentArea indexes by the wheels' positions.
 */
package com.galnera.zeroshop.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.AreaEntity;
import com.galnera.zeroshop.model.CityEntity;
import com.galnera.zeroshop.model.CountryEntity;
import com.galnera.zeroshop.model.ProvinceEntity;
import com.galnera.zeroshop.utils.JsonUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.utils.WindowUtils;

import java.util.List;

public class WheelAreaSelect extends LinearLayout {

    private OnAreaSelectedListener listener;
    private WheelView wheelProvince,wheelCity,wheelCountry;
    /**
     * Each list backs the adapter of the matching wheel, so a wheel's current item is a valid
     * index into it.
     */
    private List<ProvinceEntity> mListProvince;
    private List<CityEntity> mListCity;
    private List<CountryEntity> mListCountry;
    /**
     * Cached names of the current selection, refreshed by getCurrentArea before each listener
     * call.
     */
    private String currentProvince,currentCity,currentCountry;

    public WheelAreaSelect(Context context) {
        super(context);
        initView();
    }

    public WheelAreaSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_area_select,this);
        wheelProvince = view.findViewById(R.id.wheel_province);
        wheelProvince.setCyclic(false);
        wheelCity = view.findViewById(R.id.wheel_city);
        wheelCity.setCyclic(false);
        wheelCountry = view.findViewById(R.id.wheel_country);
        wheelCountry.setCyclic(false);
        // Integer division runs first, so a height of 1920 gives 1920 / 100 = 19, then 19 * 2 =
        // 38.
        int wheelSize =  WindowUtils.getWindowHeigh(getContext()) / 100 * 2;
        wheelProvince.TEXT_SIZE = wheelSize;
        wheelCity.TEXT_SIZE = wheelSize;
        wheelCountry.TEXT_SIZE = wheelSize;
        // The data loads before any listener is added, so the initial setCurrentItem(0) calls
        // can't reach the callbacks below.
        initAreaData();
        wheelProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // When the index is unchanged the lower wheels keep their adapters, and only the
                // names are re-reported.
                if(newValue != oldValue){
                    // mListCity is replaced before the city wheel is touched, so anything that
                    // reads it sees the new province's cities. This requires the province to have
                    // at least one city, and that city a non-null countries list.
                    mListCity = mListProvince.get(newValue).cities;
                    wheelCity.setAdapter(new AreaWheelAdapter<CityEntity>(getContext(), mListCity));
                    wheelCity.setCurrentItem(0);
                    // The country wheel follows the city wheel's reset to index 0, so it shows the
                    // first city's countries.
                    mListCountry = mListCity.get(0).countries;
                    wheelCountry.setAdapter(new AreaWheelAdapter<CountryEntity>(getContext(), mListCountry));
                    wheelCountry.setCurrentItem(0);
                }
                 // Runs on every change, including an unchanged index, so the listener always gets
                 // all three names.
                 getCurrentArea();
                if(listener!=null){
                    listener.selectedArea(currentProvince,currentCity,currentCountry);
                }
            }
        });
        wheelCity.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(newValue != oldValue){
                    // Same cascade as for a province, one level lower: the new city's countries
                    // replace the country wheel's content.
                    mListCountry = mListCity.get(newValue).countries;
                    wheelCountry.setAdapter(new AreaWheelAdapter<CountryEntity>(getContext(), mListCountry));
                    wheelCountry.setCurrentItem(0);
                }
                 getCurrentArea();
                if(listener!=null){
                    listener.selectedArea(currentProvince,currentCity,currentCountry);
                }
            }
        });
        wheelCountry.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The lowest wheel has no children, so a change only re-reports the names.
                getCurrentArea();
                if(listener!=null){
                    listener.selectedArea(currentProvince,currentCity,currentCountry);
                }
            }
        });

    }

    /**
     * Requires all three lists to be non-null and each wheel's position to be within its list. If
     * area.json has an empty city or country level, the list stays null and this throws.
     */
    private void getCurrentArea() {
        currentProvince = getSelectedName(mListProvince.get(wheelProvince.getCurrentItem()));
        currentCity = getSelectedName(mListCity.get(wheelCity.getCurrentItem()));
        currentCountry = getSelectedName(mListCountry.get(wheelCountry.getCurrentItem()));
    }

    public String getSelectedName(AreaEntity area){
        return  area.name;
    }

    /**
     * With isInit true the listener gets the current selection at once, without waiting for a
     * wheel to move. With isInit false it hears nothing until the next change.
     */
    public void setOnAreaSelectedListener(OnAreaSelectedListener listener,boolean isInit){
        this.listener = listener;
        if(isInit&&listener!=null){
            getCurrentArea();
            listener.selectedArea(currentProvince,currentCity,currentCountry);
        }
    }

    private void initAreaData() {
        // JsonUtils turns the asset text into the province tree, with cities and countries nested
        // in each entity.
        String areas = StringUtil.getAssetsFile(getContext(), "area.json");
        mListProvince = JsonUtils.parserJson(areas);
        // Each level is filled only when its parent list is non-empty. If a level is empty, the
        // wheels below it keep no adapter and their lists stay null.
        if(mListProvince!=null&&mListProvince.size()>0){
            wheelProvince.setAdapter(new AreaWheelAdapter<ProvinceEntity>(getContext(),mListProvince));
            wheelProvince.setCurrentItem(0);
            if(mListProvince.get(0).cities!= null&& mListProvince.get(0).cities.size()>0){
                mListCity = mListProvince.get(0).cities;
                wheelCity.setAdapter(new AreaWheelAdapter<CityEntity>(getContext(),mListCity));
                wheelCity.setCurrentItem(0);
                if(mListCity.get(0).countries!=null&&mListCity.get(0).countries.size()>0){
                    mListCountry = mListCity.get(0).countries;
                    wheelCountry.setAdapter(new AreaWheelAdapter<CountryEntity>(getContext(),mListCountry));
                    wheelCountry.setCurrentItem(0);
                }
            }
        }

    }

    /**
     * Gets the names of the selected province, city and country after each change.
     */
    public interface OnAreaSelectedListener{
        void selectedArea(String province,String city,String country);
    }

}
