/*
 * Keeps, for one track, two string-keyed registries, one of audio processors and one of track
 * processors, which callers fill and read through the getters. release disposes every registered
 * processor of both kinds and then empties both maps, leaving the object usable again with the
 * same track.
 */
package audio;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import org.jetbrains.annotations.NotNull;

@SourceDebugExtension({"SMAP\nAudioProcessors.kt\nKotlin\n*S Kotlin\n*F\n+ 1 AudioProcessors.kt\nio/livekit/plugin/AudioProcessors\n+ 2 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n*L\n1#1,40:1\n1869#2,2:41\n1869#2,2:43\n*S KotlinDebug\n*F\n+ 1 AudioProcessors.kt\nio/livekit/plugin/AudioProcessors\n*L\n33#1:41,2\n36#1:43,2\n*E\n"})
public final class AudioProcessors {

    @NotNull
    public final Track track;

    // LinkedHashMap keeps registration order, so release disposes processors in the order they
    // were added.
    @NotNull
    public final Map<String, AudioProcessor> processors = new LinkedHashMap();

    @NotNull
    public final Map<String, TrackProcessor> trackProcessors = new LinkedHashMap();

    public AudioProcessors(@NotNull Track track) {
        Intrinsics.checkNotNullParameter(track, "track");
        this.track = track;
    }


    // Each map is disposed before it is cleared so that no entry is dropped without its dispose
    // call. Audio processors are handled before track processors.
    public final void release() {
        Iterator<AudioProcessor> it = this.processors.values().iterator();
        while (it.hasNext()) {
            it.next().dispose();
        }
        this.processors.clear();
        Iterator<TrackProcessor> it2 = this.trackProcessors.values().iterator();
        while (it2.hasNext()) {
            it2.next().dispose();
        }
        this.trackProcessors.clear();
    }

    @NotNull
    public final Map<String, AudioProcessor> getProcessors() {
        return this.processors;
    }

    @NotNull
    public final Track getTrack() {
        return this.track;
    }

    @NotNull
    public final Map<String, TrackProcessor> getTrackProcessors() {
        return this.trackProcessors;
    }
}
