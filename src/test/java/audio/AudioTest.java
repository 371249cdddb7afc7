/*
 * Tests the audio value types for equality, hashes, text and masked copies, reading a
 * RendererAudioFormat from a loosely typed map, and AudioProcessors clean-up.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AudioTest {

    @Test
    public void audioFormatValuesAndCopyMasks() {
        AudioFormat format = new AudioFormat(16, 48000, 1);
        assertEquals(new AudioFormat(16, 48000, 1), format);
        // The expected hash runs the 31 multiplier over the fields: (16 * 31 + 48000) * 31 + 1 =
        // 1503377.
        assertEquals(1503377, format.hashCode());
        assertNotEquals(new AudioFormat(16, 44100, 1), format);
        assertEquals("AudioFormat(bitsPerSample=16, sampleRate=48000, numberOfChannels=1)", format.toString());

        // Mask bits 1, 2 and 4 stand for bitsPerSample, sampleRate and numberOfChannels, and a set
        // bit keeps the original value. Mask 5 keeps 16 and 1 and takes 44100; mask 2 keeps only
        // 48000.
        assertEquals(new AudioFormat(16, 44100, 1), AudioFormat.copy$default(format, 24, 44100, 2, 5, null));
        assertEquals(new AudioFormat(24, 48000, 2), AudioFormat.copy$default(format, 24, 44100, 2, 2, null));
    }

    @Test
    public void rendererAudioFormatValuesAndCopyMasks() {
        RendererAudioFormat format = new RendererAudioFormat(16, 48000, 1, "int16");
        assertEquals(new RendererAudioFormat(16, 48000, 1, "int16"), format);
        // Same scheme one field further: 1503377 * 31 = 46604687, plus the hash of the format
        // string.
        assertEquals(46604687 + "int16".hashCode(), format.hashCode());
        assertNotEquals(new RendererAudioFormat(16, 48000, 1, "float32"), format);

        // Bit 8 stands for commonFormat: mask 7 keeps the three numbers and takes "float32", while
        // mask 8 keeps "int16" and takes the rest.
        assertEquals(new RendererAudioFormat(16, 48000, 1, "float32"),
                RendererAudioFormat.copy$default(format, 32, 96000, 2, "float32", 7, null));
        assertEquals(new RendererAudioFormat(32, 96000, 2, "int16"),
                RendererAudioFormat.copy$default(format, 32, 96000, 2, "float32", 8, null));
        // With bit 8 set, the null commonFormat becomes the default "int16", so this equals
        // format.
        assertEquals(format, new RendererAudioFormat(16, 48000, 1, null, 8, null));
        // Without bit 8, a null commonFormat is rejected with a NullPointerException that names
        // the parameter.
        try {
            new RendererAudioFormat(16, 48000, 1, null, 7, null);
            fail("a null commonFormat without mask bit 8 must throw");
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage().contains("commonFormat"));
        }
    }

    @Test
    public void fromMapTakesIntegerEntriesAndFallsBackPerEntry() {
        // Only Integer entries and a String commonFormat are read. 24 is taken, the Long 44100
        // falls back to 48000, and "numberOfChannels" is not a key that is read, so channels stay
        // 1.
        Map<String, Object> map = new HashMap<>();
        map.put("bitsPerSample", 24);
        map.put("sampleRate", 44100L);
        map.put("numberOfChannels", 2);
        map.put("commonFormat", "float32");
        assertEquals(new RendererAudioFormat(24, 48000, 1, "float32"), RendererAudioFormat.Companion.fromMap(map));

        // "channels" now supplies 2, while an Integer commonFormat falls back to "int16"; an empty
        // map yields every default.
        map.put("channels", 2);
        map.put("commonFormat", 32);
        assertEquals(new RendererAudioFormat(24, 48000, 2, "int16"), RendererAudioFormat.Companion.fromMap(map));
        assertEquals(new RendererAudioFormat(16, 48000, 1, "int16"), RendererAudioFormat.Companion.fromMap(new HashMap<>()));
    }

    @Test
    public void releaseDisposesEveryProcessorThenClears() {
        List<String> disposed = new ArrayList<>();
        AudioProcessors processors = new AudioProcessors(new Track() {
        });
        processors.processors.put("gain", () -> disposed.add("gain"));
        processors.processors.put("echo", () -> disposed.add("echo"));
        processors.trackProcessors.put("blur", () -> disposed.add("blur"));

        processors.release();

        assertEquals(List.of("gain", "echo", "blur"), disposed);
        assertTrue(processors.processors.isEmpty() && processors.trackProcessors.isEmpty());
    }
}
