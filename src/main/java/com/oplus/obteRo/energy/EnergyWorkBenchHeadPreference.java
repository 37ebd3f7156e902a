package com.oplus.obteRo.energy;

import android.content.Context;
import android.util.AttributeSet;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.obteRo.LayoutRes;

/**
 * Only the attribute-set constructor exists, so this preference is created from XML inflation,
 * with LayoutRes.energyWorkBenchHead passed to setLayoutResource.
 */
public class EnergyWorkBenchHeadPreference extends COUIPreference {
    public EnergyWorkBenchHeadPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setLayoutResource(LayoutRes.energyWorkBenchHead);
    }
}
