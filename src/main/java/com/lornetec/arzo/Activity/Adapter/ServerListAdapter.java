/*
 * Shows a list of servers, each a JSON object with a name, a URL and a default flag, as
 * RecyclerView rows whose checkbox marks the default. Tapping a row rewrites the "server_list"
 * JSON array in the "server_portal" preferences so that only the tapped entry is default. It then
 * reloads the adapter's list from that array, redraws the rows and asks the hosting context to
 * reload through ReloadProtalCallback.
 */
package com.lornetec.arzo.Activity.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornetec.arzo.Activity.ReloadProtalCallback;
import com.lornetec.arzo.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.Myviewholder> {
    private Context context;
    /**
     * The caller's list is held by reference, so clearing and refilling it in the click handler
     * also changes the caller's copy.
     */
    private ArrayList<JSONObject> list;
    SharedPreferences server_portal;
    ReloadProtalCallback callbackobj;
    public ServerListAdapter(ArrayList<JSONObject> list, Context context){
     this.list=list;
     this.context=context;
     server_portal = context.getSharedPreferences("server_portal", Context.MODE_PRIVATE);
     // The context passed in must implement ReloadProtalCallback, otherwise this cast throws
     // ClassCastException during construction.
     callbackobj = (ReloadProtalCallback) context;

    }

    @Override
    public Myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_child_server_list, parent, false);
        return new Myviewholder(itemview);
    }

    @Override
    public void onBindViewHolder(final Myviewholder holder, final int position) {
        try {
            if(list.get(position).getBoolean("server_default")){
                holder.llchildlayoutserverlistviewholder.requestFocus();
            }
            holder.tvchildserverlistservername.setText(list.get(position).getString("server_name"));
            holder.tvchildserverlistserverurl.setText(list.get(position).getString("server_url"));
            // Both branches set the checkbox because a recycled holder keeps the checked state of
            // the row it showed before.
            if(list.get(position).getBoolean("server_default")){
                holder.chbchildserverlist.setChecked(true);
            }else{
                holder.chbchildserverlist.setChecked(false);
            }
        } catch (Exception e) {
            // A missing key or a value of the wrong type throws here, leaving the row partly bound
            // with only a printed stack trace.
            e.printStackTrace();
        }

        holder.llchildlayoutserverlistviewholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Works on the stored array rather than the in-memory list, so the stored
                    // order must match the adapter's order for position to pick the right entry.
                    JSONArray server_list = new JSONArray(server_portal.getString("server_list", ""));
                    // Clearing every flag first leaves exactly one default afterwards; with three
                    // entries where the second is default, tapping row 0 gives true, false, false.
                    for (int i=0; i<server_list.length(); i++){
                        server_list.getJSONObject(i).put("server_default", false);
                    }
                    server_list.getJSONObject(position).put("server_default", true);
                    SharedPreferences.Editor rem = server_portal.edit();
                    rem.putString("server_list", server_list.toString());
                    // commit writes synchronously, so the new list is stored before LoadServer
                    // runs below.
                    rem.commit();
                    list.clear();
                    for(int i=0;i<server_list.length();i++) {
                        list.add(server_list.getJSONObject(i));
                    }
                    // Redraws every row so each checkbox shows the new default, not only the
                    // tapped row.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the update above threw, for example when the stored text does not
                // parse as a JSON array.
                callbackobj.LoadServer();

            }
        });

    }



    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Looks up each row's views once when the row is inflated, so onBindViewHolder only sets their
     * values.
     */
    public class Myviewholder extends RecyclerView.ViewHolder{
        public LinearLayout llchildlayoutserverlistviewholder;
        public CheckBox chbchildserverlist;
        public TextView tvchildserverlistservername;
        public TextView tvchildserverlistserverurl;


        public Myviewholder(View itemView) {
            super(itemView);
            llchildlayoutserverlistviewholder = itemView.findViewById(R.id.llchildlayoutserverlistviewholder);
            chbchildserverlist = itemView.findViewById(R.id.chbchildserverlist);
            tvchildserverlistservername = itemView.findViewById(R.id.tvchildserverlistservername);
            tvchildserverlistserverurl = itemView.findViewById(R.id.tvchildserverlistserverurl);
        }
    }
}
