import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

/**
 * Build step run by scripts/aars.sh: rewrites a library built against the pre-AndroidX support
 * library to AndroidX with Jetifier, as the Android build does for such dependencies.
 * Usage: java -cp "target/jetifier/*" scripts/Jetify.java IN.aar OUT.aar
 */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
