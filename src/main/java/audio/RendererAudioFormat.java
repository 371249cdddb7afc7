/*
 * Describes a renderer's audio format: bits per sample, sample rate, channel count and a sample
 * format name, with comparison, hashing and printing over all four. Companion.fromMap builds one
 * from a loosely typed map and uses a default for each entry that is missing or has the wrong
 * type. copy and copy$default derive changed versions of an existing format. The mask constructor
 * supplies the default format name.
 */
package audio;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RendererAudioFormat {

    /**
     * Single shared Companion instance through which fromMap is reached.
     */
    @NotNull
    public static final Companion Companion = new Companion(null);
    public final int bitsPerSample;

    /**
     * Name of the sample encoding; both defaults in this class set it to "int16".
     */
    @NotNull
    public final String commonFormat;
    public final int numberOfChannels;
    public final int sampleRate;

    public static final class Companion {
        public Companion() {
        }

        @Nullable
        public final RendererAudioFormat fromMap(@NotNull Map<String, ? extends Object> formatMap) {
            // A null map is rejected here before any key is read.
            Intrinsics.checkNotNullParameter(formatMap, "formatMap");
            Object bitsValue = formatMap.get("bitsPerSample");
            Integer bitsNumber = bitsValue instanceof Integer ? (Integer) bitsValue : null;
            int bitsPerSample = bitsNumber != null ? bitsNumber.intValue() : 16;
            Object rateValue = formatMap.get("sampleRate");
            Integer rateNumber = rateValue instanceof Integer ? (Integer) rateValue : null;
            int sampleRate = rateNumber != null ? rateNumber.intValue() : 48000;
            Object channelsValue = formatMap.get("channels");
            Integer channelsNumber = channelsValue instanceof Integer ? (Integer) channelsValue : null;
            int channels = channelsNumber != null ? channelsNumber.intValue() : 1;
            Object formatValue = formatMap.get("commonFormat");
            String str = formatValue instanceof String ? (String) formatValue : null;
            if (str == null) {
                str = "int16";
            }
            return new RendererAudioFormat(bitsPerSample, sampleRate, channels, str);
        }

        /**
         * Only delegates to the no-argument constructor; the static Companion field is built
         * through it.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public RendererAudioFormat(int bitsPerSample, int sampleRate, int numberOfChannels, @NotNull String commonFormat) {
        Intrinsics.checkNotNullParameter(commonFormat, "commonFormat");
        this.bitsPerSample = bitsPerSample;
        this.sampleRate = sampleRate;
        this.numberOfChannels = numberOfChannels;
        this.commonFormat = commonFormat;
    }

    /**
     * Mask bits pick which arguments come from the existing instance: 1 bits, 2 rate, 4 channels,
     * 8 format name. With mask 8, the commonFormat argument is replaced before copy checks it for
     * null.
     */
    public static RendererAudioFormat copy$default(RendererAudioFormat rendererAudioFormat, int bitsPerSample, int sampleRate, int numberOfChannels, String commonFormat, int mask, Object marker) {
        if ((mask & 1) != 0) {
            bitsPerSample = rendererAudioFormat.bitsPerSample;
        }
        if ((mask & 2) != 0) {
            sampleRate = rendererAudioFormat.sampleRate;
        }
        if ((mask & 4) != 0) {
            numberOfChannels = rendererAudioFormat.numberOfChannels;
        }
        if ((mask & 8) != 0) {
            commonFormat = rendererAudioFormat.commonFormat;
        }
        return rendererAudioFormat.copy(bitsPerSample, sampleRate, numberOfChannels, commonFormat);
    }

    public final int component1() {
        return this.bitsPerSample;
    }

    public final int component2() {
        return this.sampleRate;
    }

    public final int component3() {
        return this.numberOfChannels;
    }

    @NotNull
    public final String component4() {
        return this.commonFormat;
    }

    @NotNull
    public final RendererAudioFormat copy(int bitsPerSample, int sampleRate, int numberOfChannels, @NotNull String commonFormat) {
        Intrinsics.checkNotNullParameter(commonFormat, "commonFormat");
        return new RendererAudioFormat(bitsPerSample, sampleRate, numberOfChannels, commonFormat);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RendererAudioFormat)) {
            return false;
        }
        RendererAudioFormat rendererAudioFormat = (RendererAudioFormat) obj;
        // The format name is compared by value, and the three integers with ==.
        return this.bitsPerSample == rendererAudioFormat.bitsPerSample && this.sampleRate == rendererAudioFormat.sampleRate && this.numberOfChannels == rendererAudioFormat.numberOfChannels && Intrinsics.areEqual(this.commonFormat, rendererAudioFormat.commonFormat);
    }

    public final int getBitsPerSample() {
        return this.bitsPerSample;
    }

    @NotNull
    public final String getCommonFormat() {
        return this.commonFormat;
    }

    public final int getNumberOfChannels() {
        return this.numberOfChannels;
    }

    public final int getSampleRate() {
        return this.sampleRate;
    }

    @Override
    public int hashCode() {
        // Folds all four fields with multiplier 31 in equals order. commonFormat cannot be null
        // here because the constructor checks it.
        return (((((Integer.hashCode(this.bitsPerSample) * 31) + Integer.hashCode(this.sampleRate)) * 31) + Integer.hashCode(this.numberOfChannels)) * 31) + this.commonFormat.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        return "RendererAudioFormat(bitsPerSample=" + this.bitsPerSample + ", sampleRate=" + this.sampleRate + ", numberOfChannels=" + this.numberOfChannels + ", commonFormat=" + this.commonFormat + ')';
    }

    /**
     * When mask bit 8 is set, the given commonFormat is ignored and "int16" is used, matching
     * fromMap's default. The other three values are taken as given.
     */
    public RendererAudioFormat(int bitsPerSample, int sampleRate, int numberOfChannels, String commonFormat, int mask, DefaultConstructorMarker marker) {
        this(bitsPerSample, sampleRate, numberOfChannels, (mask & 8) != 0 ? "int16" : commonFormat);
    }
}
