/*
 * Turns /proc/meminfo into a three-slot array by matching its MemTotal: and MemFree: lines.
 */
package chaos.tech.batterysaverpro.model;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Memory {

    /**
     * Reads /proc/meminfo: [0] used, [1] total and [2] free memory, in kB. Unread values stay 0.
     */
    public static int[] readMemoryInfo() {
        int[] memory = new int[3];
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\\s+");
                // Splitting on whitespace puts the label in fields[0] and the kB number in
                // fields[1]; the unit in fields[2] is ignored.
                if (fields[0].equals("MemTotal:")) {
                    memory[1] = Integer.parseInt(fields[1]);
                } else if (fields[0].equals("MemFree:")) {
                    memory[2] = Integer.parseInt(fields[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Used is derived after the loop, so a failed read gives 0 everywhere, and a missing
        // MemFree line makes used equal the total.
        memory[0] = memory[1] - memory[2];
        return memory;
    }
}
