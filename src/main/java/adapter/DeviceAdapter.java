/*
 * Shows a list of Device values as rows, one inflated item_device layout per row. RecyclerView
 * asks for a Holder when it needs one, which looks up the five text views once, and then binds a
 * position by copying that device's fields into them. The list is read live on every bind.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrero.anyroutersetup.R;

import java.util.ArrayList;

import model.Device;

/**
 * Shows each device's kind, name, IP, MAC and vendor.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Holder> {

    /**
     * Indexed by Device.kind, so kind 0 shows R.string.device, 1 shows this_device and 2 shows
     * router; any other kind throws ArrayIndexOutOfBoundsException in onBindViewHolder.
     */
    public static final int[] KINDS = {R.string.device, R.string.this_device, R.string.router};

    public final Context context;
    /**
     * The caller's list itself, not a copy: getItemCount and onBindViewHolder read it on each
     * call, so changing it afterwards needs a notify call on the adapter.
     */
    public final ArrayList<Device> devices;

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView kind;
        public final TextView name;
        public final TextView ip;
        public final TextView mac;
        public final TextView vendor;

        public Holder(View view) {
            super(view);
            kind = view.findViewById(R.id.device_kind);
            name = view.findViewById(R.id.device_name);
            ip = view.findViewById(R.id.device_ip);
            mac = view.findViewById(R.id.device_mac);
            vendor = view.findViewById(R.id.device_vendor);
        }
    }

    public DeviceAdapter(Context context, ArrayList<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself;
        // parent is passed only so the layout's own layout params apply.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Device device = devices.get(position);
        holder.kind.setText(KINDS[device.kind]);
        holder.name.setText(device.hostName);
        holder.ip.setText(device.ip);
        holder.mac.setText(device.mac);
        holder.vendor.setText(device.vendor);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
