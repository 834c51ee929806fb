package com.mivorio.dev137436.app254372;

/**
 * A running track-info task the screens keep to cancel: MetadataTask (RemoteTrackInfoTask),
 * AssetLoadTask or PodcastLoadTask.
 */
interface TrackInfoTask extends Cancelable {
}
