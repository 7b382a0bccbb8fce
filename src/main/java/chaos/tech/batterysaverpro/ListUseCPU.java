package chaos.tech.batterysaverpro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import chaos.tech.batterysaverpro.model.AdapterCPU;
import chaos.tech.batterysaverpro.util.App;

/**
 * Every app of the list that the home screen filled, by CPU use.
 */
public class ListUseCPU extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_use_cpu);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // ListUsageApp.getInfoApps has already sorted the list, highest first.
        recyclerView.setAdapter(new AdapterCPU(App.list));
    }
}
