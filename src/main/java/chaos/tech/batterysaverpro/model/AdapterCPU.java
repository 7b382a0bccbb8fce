/*
 * Feeds a RecyclerView from a list of ItemCache entries: onCreateViewHolder inflates item_cpu
 * rows, each holder looks up its views once, and onBindViewHolder fills them with the entry's
 * name, package, icon and a shortened percentage.
 */
package chaos.tech.batterysaverpro.model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chaos.tech.batterysaverpro.R;

import java.util.List;

public class AdapterCPU extends RecyclerView.Adapter<AdapterCPU.MyViewHolder> {

    /**
     * The caller's list is kept as given, so the item count and rows follow its current contents.
     */
    private List<ItemCache> appList;

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView txtTitle,txtPerCPU2,txtPackageName;
        public ImageView imgIcon;

        public MyViewHolder(View view) {
            super(view);
            txtTitle=(TextView)view.findViewById(R.id.txtTitle);
            txtPackageName=(TextView)view.findViewById(R.id.txtPackageName);
            txtPerCPU2=(TextView)view.findViewById(R.id.txtPerCPU2);
            imgIcon=(ImageView)view.findViewById(R.id.imgIcon);
        }
    }

    public AdapterCPU(List<ItemCache> appList) {
        this.appList = appList;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot as false lets RecyclerView attach the row itself while the parent
        // still supplies the layout params.
        View itemView= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cpu,parent,false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ItemCache app = appList.get(position);
        holder.txtTitle.setText(app.getName());
        holder.txtPackageName.setText(app.getPackageName());
        // show at most the first four characters of the percentage
        String perApp = String.valueOf(app.getPerApp());
        // A value that prints as 12.3456 shows as 12.3%; Math.min keeps shorter text such as 5.0
        // from making substring throw.
        holder.txtPerCPU2.setText(perApp.substring(0,Math.min(4,perApp.length()))+"%");
        holder.imgIcon.setImageDrawable(app.getIco());
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

}
