package my.cybelix.contacts;

import android.content.Context;

import com.jalvatra.c.ContactFilter;

import my.cybelix.util.DeviceInfo;

public final class ContactsFilterHelper implements ContactFilter
{
    private Context context;

    public ContactsFilterHelper(final Context context)
    {
        this.context = context;
    }

    @Override
    public final void reset()
    {
        DeviceInfo.isFeatureEnabled();
    }

    /**
     * Read from DeviceInfo on every call. reset keeps no state.
     */
    @Override
    public final boolean isEnabled()
    {
        return DeviceInfo.isFeatureEnabled();
    }
}
