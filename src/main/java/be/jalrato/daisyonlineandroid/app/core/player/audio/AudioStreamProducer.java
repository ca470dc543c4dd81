/*
 * Resolves a book node to a streaming URL by matching the node's relative audio path against a
 * list of remote resources. The resources are indexed once by lowercase file path. Each request
 * searches that index for a key containing the node's path and emits the resource's URL as a Uri,
 * or an error.
 */
package be.jalrato.daisyonlineandroid.app.core.player.audio;

import android.net.Uri;

import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Node;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class AudioStreamProducer implements AudioProducer<Node> {

    private final Map<String, Resource> resourceMap;

    public AudioStreamProducer(List<Resource> resources) {
        // Keys are lowercased file paths and values are the resources themselves.
        this.resourceMap = Stream.of(resources)
            .collect(Collectors.toMap(
                r -> r.getFile().getPath().toLowerCase()
            ));
    }

    @Override
    public Observable<Uri> getAudio(Node node) {
        // The lookup runs only after subscription, inside flatMap, and its resulting observable is
        // subscribed on the io scheduler.
        return Single.just(true).toObservable()
                .flatMap(x -> getAudioInternal(node).subscribeOn(Schedulers.io()));
    }

    private Observable<Uri> getAudioInternal(Node node) {

        if (node.equals(AsyncDaisyBook.NULL_NODE))
            return Observable.error(new NullPointerException("getAudio(Node node) called with a null Node"));

        String audioPath = node.getRelativeAudioFilePath();

        if (audioPath != null) {
            // resource keys are lowercase paths, so match case-insensitively
            for (Map.Entry<String, Resource> e: resourceMap.entrySet()) {
                // A substring match: the path "Audio/01.mp3" matches the key "/book/audio/01.mp3".
                // If several keys match, the first in the map's iteration order wins.
                if (e.getKey().contains(audioPath.toLowerCase()))
                    return Observable.just(Uri.parse(e.getValue().getUrl()));
            }
        }

        // Reached when the node has no audio path or when no key contains it.
        return Observable.error(new NullPointerException("getAudio(Node node) called with a null Node"));
    }
}
