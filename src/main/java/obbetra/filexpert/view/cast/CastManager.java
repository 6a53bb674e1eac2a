/*
 * Drives one cast session to the default media receiver and plays local media on it through the
 * proxy service. init prepares the media router, the route selector and the proxy service, and
 * startDiscovery lets the router report routes; selecting a route sets the device, then builds and
 * connects the API client. Once connected, the receiver app is launched, and attachMediaChannel
 * registers a RemoteMediaPlayer and, after its first status reply, loads whichever pending item
 * the setters chose. Player states and load results reach the listener as numeric progress codes,
 * and teardown or release stop the app and reset the session fields.
 */
package obbetra.filexpert.view.cast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;
import java.lang.ref.WeakReference;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.view.activity.player.ProgressListener;
import obbetra.filexpert.view.activity.player.proxy.ProxyHelper;
import obbetra.filexpert.view.activity.player.proxy.ProxyService;

public class CastManager {

	private static final String TAG = CastManager.class.getSimpleName();

	/**
	 * Weak, so the long-lived singleton does not keep the caller's context alive; every use casts
	 * get() back to Context.
	 */
	private WeakReference context;
	private MediaRouteSelector selector;
	private MediaRouter.Callback routeCallback;
	private ProgressListener listener;

	/**
	 * Last player state from status updates, or -1000 after a failed status request; isPlaying
	 * reads it.
	 */
	private int playerState;
	private GoogleApiClient apiClient;
	private MediaRouter router;
	private String sessionId;

	/**
	 * Static, so only the first init after start or after release takes effect, even across
	 * separate instances.
	 */
	private static boolean initialized = false;
	private boolean applicationStarted;
	private boolean reconnecting; // true if reconnecting is necessary
	private CastDevice device = null;
	private RemoteMediaPlayer mediaPlayer;

	/**
	 * Item loaded once the media channel answers its first status request; usingRecord picks
	 * between the record and the URL.
	 */
	private FileInfo pendingRecord;
	private String pendingUrl;

	/**
	 * Set by the two pending setters and also by loadMedia, which clears it for images and video
	 * and sets it for audio.
	 */
	private boolean usingRecord;
	/**
	 * When true, an IDLE player status reports progress code 21.
	 */
	private boolean autoPlay;

	private Intent proxyIntent;

	private static CastManager instance;

	public static CastManager getInstance() {
		if (instance == null) {
			instance = new CastManager();
		}
		return instance;
	}

	public CastManager() {
		super();
		sessionEnded = false;
		applicationStarted = false;
		reconnecting = false;
		playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
		usingRecord = false;
		autoPlay = false;
	}

	/**
	 * Set to true by teardown and back to false when the receiver app launches.
	 */
	private boolean sessionEnded;

	/**
	 * Re-uses mediaChannel.
	 */
	private void attachMediaChannel() {
		// Keeps an existing player; detachMediaChannel nulls it, so a new player is made after
		// teardown.
		if (mediaPlayer == null) {
			mediaPlayer = new RemoteMediaPlayer();
		}

		// UNKNOWN re-registers the channel, IDLE reports 21 only with autoPlay, and any other
		// state reports 9; a null status is ignored.
		mediaPlayer
				.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {

					@Override
					public void onStatusUpdated() {
						MediaStatus mediastatus = mediaPlayer.getMediaStatus();
						if (mediastatus != null) {
							playerState = mediastatus.getPlayerState();
							Log.d(TAG, "onStatusUpdated: mMediaPlayerState is "
									+ playerState);

							if (playerState == MediaStatus.PLAYER_STATE_UNKNOWN) {
								reattachMediaChannel();
							} else if (playerState == MediaStatus.PLAYER_STATE_IDLE) {
								if(autoPlay && listener!=null){
									listener.onProgress(21);
								}
							} else {
								if (listener != null) {
									listener.onProgress(9);
								}
							}
						}
					}
				});

		try {
			// Routes receiver messages for the player's namespace to the player, so status and
			// load replies can arrive.
			Cast.CastApi.setMessageReceivedCallbacks(apiClient,
					mediaPlayer.getNamespace(), mediaPlayer);
			
			// The pending item is loaded only after the first status answer; the record path needs
			// both a listener and a record, while the URL path needs only the URL.
			final ResultCallback<Result> streamStatus = new ResultCallback<Result>() {

				@Override
				public void onResult(@NonNull Result status) {
					if (status.getStatus().isSuccess()) {
						if (usingRecord) {
							if (listener != null && pendingRecord != null) {
								// loadMedia returns without loading when not connected or when the
								// type is unknown, yet progress 20 is still reported.
								loadMedia(MediaItem.fromRecord(pendingRecord));

								listener.onProgress(20);	
							}

						} else {
							
							if (pendingUrl != null) {
								loadMedia(MediaItem.fromPath(pendingUrl));
								if (listener != null) {
									listener.onProgress(20);
								}
							}

						}
					} else {
						Log.e(TAG, "Failed to request status.");
						// marks the player state as unusable after a failed status request
						playerState = -1000;
					}
				}
			};

			mediaPlayer.requestStatus(apiClient).setResultCallback(streamStatus);

		} catch (IOException | IllegalArgumentException
				| IllegalStateException e) {
			Log.e(TAG, "Failed to attach media channel", e);
		}
	}

	private void detachMediaChannel() {
		Log.d(TAG, "detachMediaChannel");
		if (mediaPlayer != null) {
			try {
				Cast.CastApi.removeMessageReceivedCallbacks(apiClient,
						mediaPlayer.getNamespace());
				// Nulled only after the callbacks are removed, so a failed removal keeps the
				// player.
				mediaPlayer = null;
			} catch (IOException | IllegalArgumentException e) {
				Log.e(TAG, "Failed to detach media channel", e);
			}
		}
	}

	/**
	 * Only re-registers the message callbacks; it neither requests status nor reloads media.
	 */
	private void reattachMediaChannel() {
		Log.d(TAG, "reattachMediaChannel");
		if (mediaPlayer != null && apiClient != null) {
			try {
				Cast.CastApi.setMessageReceivedCallbacks(apiClient,
						mediaPlayer.getNamespace(), mediaPlayer);
			} catch (IOException | IllegalStateException e) {
				Log.e(TAG, "Failed to setup media channel", e);
			}
		}
	}

	private void launchReceiver() {
		Log.d(TAG, "launchReceiver in");
		// When the receiver app stops, the session is torn down before progress code 22 goes out.
		Cast.Listener castListener = new Cast.Listener() {
			@Override
			public void onApplicationDisconnected(int statusCode) {
				Log.d(TAG, "application has stopped");
				teardown();

				if (listener != null) {
					listener.onProgress(22);
				}
			}
		};

		ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks();
		ConnectionFailedListener connectionFailedListener = new ConnectionFailedListener();

		Cast.CastOptions.Builder builder = Cast.CastOptions
				.builder(device, castListener);

		apiClient = new GoogleApiClient.Builder(
				(Context) context.get())
				.addApi(Cast.API, builder.build())
				.addConnectionCallbacks(connectionCallbacks)
				.addOnConnectionFailedListener(connectionFailedListener)
				.build();

		// Connects asynchronously; the outcome arrives in ConnectionCallbacks.onConnected or in
		// ConnectionFailedListener.
		apiClient.connect();
	}

	// Stops the receiver application and resets the session state.
	private void teardown() {

		if (apiClient != null) {
			if (applicationStarted) {
				// Stopping the app needs a live or pending connection; applicationStarted is
				// cleared either way.
				if (apiClient.isConnected() || apiClient.isConnecting()) {

					try {
						Cast.CastApi.stopApplication(apiClient, sessionId);
						detachMediaChannel();
						apiClient.disconnect();
					} catch (IllegalStateException e) {
						Log.e(TAG, "teardown error " + e.getMessage());
					}
				}
				applicationStarted = false;
			}
			// Covers a client whose app never started or whose stop threw, so a live client is
			// disconnected before it is dropped.
			if (apiClient.isConnected() || apiClient.isConnecting()) {
				apiClient.disconnect();
			}
			apiClient = null;
			// Returns route selection to the default route so the cast route is no longer
			// selected.
			router.selectRoute(router.getDefaultRoute());
			
		}
		device = null;
		reconnecting = false;
		sessionId = null;
		sessionEnded = true;
	}

	/**
	 * Without a player or client the call does nothing.
	 */
	public void seek(long position) {
		if (mediaPlayer != null && apiClient != null) {
			try {
				mediaPlayer.seek(apiClient, position);
			} catch (IllegalStateException | IllegalArgumentException e) {
				Log.e(TAG, "mediaSeek: exception is " + e.getMessage());
			}
		}
	}

	/**
	 * Call before the other methods, since router, selector and context are set only here; later
	 * calls are ignored until release.
	 */
	public void init(Context _context) {
		if (!initialized) {
			context = new WeakReference(_context);
			router = MediaRouter
					.getInstance((Context) context.get());
			// Matches only routes that can run the default media receiver app.
			selector = new MediaRouteSelector.Builder()
					.addControlCategory(CastMediaControlIntent
							.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID))
					.build();
			routeCallback = new RouteCallback();

			// Starts the proxy service whose server URL loadMedia puts before every media path.
			proxyIntent = new Intent((Context) context.get(),
					ProxyService.class);
			proxyIntent.putExtra("proxy_service_service",
					"chrome_init_service");
			((Context) context.get()).startService(proxyIntent);

			initialized = true;
		}
	}

	/**
	 * Does nothing before init, since the selector is still null.
	 */
	public void attachRouteButton(final MediaRouteButton mediaRouteButton) {
		if (selector != null) {
			try {
				mediaRouteButton.setRouteSelector(selector);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "setMediaRouteSelector", e);
			}
		}
	}

	/**
	 * Whichever pending setter was called last decides which item attachMediaChannel loads.
	 */
	public void setPendingUrl(String mediaPath) {
		pendingUrl = mediaPath;
		usingRecord = false;
	}

	public void setPendingRecord(FileInfo record) {
		pendingRecord = record;
		usingRecord = true;
	}

	public void setProgressListener(ProgressListener _listener) {
		listener = _listener;
	}

	/**
	 * Builds MediaInfo from the item's MIME prefix and loads it with autoplay. Example: path
	 * /music/a.mp3 has type audio/mp3, so it gets music track metadata, a buffered stream and the
	 * URL server URL plus /music/a.mp3. Returns silently for a null type or path, or when not
	 * connected.
	 */
	public void loadMedia(@NonNull MediaItem mediaItem) {

		if (mediaItem.contentType == null || mediaItem.path == null
				|| !isConnected()) {
			return;
		}
		String mediaUrl = ProxyHelper.getServerUrl() + mediaItem.path;
		Log.d(TAG, "loadMedia: mediaUrl is " + mediaUrl + ", mediaType is "
				+ mediaItem.contentType);
		MediaInfo mediaInfo = null;
		// Images carry no stream and use their own URL as the picture in the metadata.
		if (mediaItem.contentType.startsWith("image")) {
			usingRecord = false;
			MediaMetadata metaData = new MediaMetadata(
					MediaMetadata.MEDIA_TYPE_PHOTO);

			if (mediaItem.title != null) {
				metaData.putString(MediaMetadata.KEY_TITLE, mediaItem.title);
			}
			metaData.addImage(new WebImage(Uri.parse(mediaUrl)));
			mediaInfo = new MediaInfo.Builder(mediaUrl)
					.setContentType(mediaItem.contentType)
					.setStreamType(MediaInfo.STREAM_TYPE_NONE)
					.setMetadata(metaData).build();

			StatsRecorder.countPositiveEvent(638);

		} else if (mediaItem.contentType.startsWith("video")) {
			usingRecord = false;
			MediaMetadata metaData = new MediaMetadata(
					MediaMetadata.MEDIA_TYPE_MOVIE);

			if (mediaItem.title != null) {
				metaData.putString(MediaMetadata.KEY_TITLE, mediaItem.title);
			}
			if (mediaItem.album != null) {
				metaData.putString(MediaMetadata.KEY_ALBUM_TITLE,
						mediaItem.album);
			}

			mediaInfo = new MediaInfo.Builder(mediaUrl)
					.setContentType(mediaItem.contentType)
					.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
					.setMetadata(metaData).build();
			StatsRecorder.countPositiveEvent(734);
		} else if (mediaItem.contentType.startsWith("audio")) {
			// Audio sets usingRecord and clears autoPlay, so a later IDLE status sends no code 21.
			usingRecord = true;
			autoPlay = false;
			MediaMetadata metaData = new MediaMetadata(
					MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);

			if (mediaItem.title != null) {
				metaData.putString(MediaMetadata.KEY_TITLE, mediaItem.title);
			}
			if (mediaItem.album != null) {
				metaData.putString(MediaMetadata.KEY_ALBUM_TITLE,
						mediaItem.album);
			}
			if (mediaItem.albumArtist != null) {
				metaData.putString(MediaMetadata.KEY_ALBUM_ARTIST,
						mediaItem.albumArtist);
			}
			if (mediaItem.artist != null) {
				metaData.putString(MediaMetadata.KEY_ARTIST, mediaItem.artist);
			}
			mediaInfo = new MediaInfo.Builder(mediaUrl)
					.setContentType(mediaItem.contentType)
					.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
					.setMetadata(metaData).build();
		}

		// Stays null for any type outside image, video and audio, and then nothing is loaded.
		if (mediaInfo != null) {
			try {
				// The third argument asks the receiver to start playback as soon as the media
				// loads.
				mediaPlayer
						.load(apiClient, mediaInfo, true)
						.setResultCallback(
								new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {

									@Override
									public void onResult(
											@NonNull RemoteMediaPlayer.MediaChannelResult result) {
										if (result.getStatus() == null) {
											Log.d(TAG, "loadMedia: result null");
										} else {
											Log.d(TAG, "loadMedia result is "
													+ result.getStatus()
															.toString());

											if (result.getStatus().isSuccess()) {
												Log.d(TAG,
														"media loaded successfully");
												if (listener != null) {
													listener.onProgress(9);
												}
											} else {

												Log.d(TAG,
														"media loaded failed, api client state is "
																+ apiClient
																		.isConnected());

												// A failed load is not retried: a connected client
												// only gets its channel re-registered, otherwise the
												// client reconnects.
												if (apiClient.isConnected()) {
													// media channel may be
													// disconnected
													// but apiClient is still
													// alive
													reattachMediaChannel();
												} else {

													apiClient.connect();
												}
											}
										}
									}
								});
			} catch (IllegalStateException e) {
				Log.e(TAG, "Problem occurred with media during loading", e);
			} catch (Exception e) {
				Log.e(TAG, "Problem opening media during loading", e);
			}
		}

	}

	public void setAutoPlay(boolean _autoPlay) {
		autoPlay = _autoPlay;
	}

	/**
	 * Selecting a cast route starts the connect and launch chain; unselecting it tears the session
	 * down.
	 */
	private final class RouteCallback extends MediaRouter.Callback {
		@Override
		public void onRouteSelected(
				MediaRouter router,
				MediaRouter.RouteInfo route) {
			// The device read from the route extras is what launchReceiver passes to the Cast
			// options.
			device = CastDevice.getFromBundle(route.getExtras());
			launchReceiver();
		}

		@Override
		public void onRouteUnselected(
				MediaRouter router,
				MediaRouter.RouteInfo route) {
			teardown();
			device = null;
		}
	}

	public boolean isConnected() {
		return (apiClient != null) && (apiClient.isConnected());
	}

	/**
	 * onConnected either resumes after a suspension or launches the receiver app;
	 * onConnectionSuspended only marks that a resume is pending.
	 */
	private class ConnectionCallbacks implements
			GoogleApiClient.ConnectionCallbacks {
		@Override
		public void onConnected(Bundle connectionHint) {
			if (apiClient != null) {
				// After a suspension no launch is made; only the channel is re-registered.
				if (reconnecting) {
					reconnecting = false;
					reattachMediaChannel();
				} else {
					try {
						LaunchOptions launchOptions = new LaunchOptions();
						// Joins the receiver app if it already runs rather than restarting it.
						launchOptions.setRelaunchIfRunning(false);
						Cast.CastApi
								.launchApplication(apiClient,
										CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID,
										launchOptions)
								.setResultCallback(
										new ResultCallback<Cast.ApplicationConnectionResult>() {
											@Override
											public void onResult(
													@NonNull Cast.ApplicationConnectionResult result) {
												if (result.getStatus()
														.isSuccess()) {

													// The session id is later handed to stopApplication
													// in teardown.
													sessionId = result
															.getSessionId();
													applicationStarted = true;
													sessionEnded = false;
													attachMediaChannel();
												} else {
													// A failed launch tears down the session and returns
													// to the default route.
													teardown();
												}
											}
										});
					} catch (Exception e) {
						Log.e(TAG, "Failed to launch application", e);
					}
				}
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
			Log.d(TAG, "onConnectionSuspended: i = " + cause);
			reconnecting = true;
		}
	}

	private class ConnectionFailedListener implements
			GoogleApiClient.OnConnectionFailedListener {
		@Override
		public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
			Log.d(TAG, "onConnectionFailed");
			// Only re-registers the channel, which does nothing when no player exists; no new
			// connection is attempted.
			reattachMediaChannel();
		}
	}
	
	public void startDiscovery() {
		if (selector != null && routeCallback != null) {
			router.addCallback(selector, routeCallback,
					4);
		}
	}

	/**
	 * Unregisters the route callback, stops the proxy service, ends the session, then allows init
	 * to run again; the singleton instance itself is kept.
	 */
	public void release() {
		if (routeCallback != null) {
			router.removeCallback(routeCallback);
		}

		if (proxyIntent != null && context.get() != null) {
			((Context) context.get()).stopService(proxyIntent);
		}

		teardown();

		initialized=false;
	}

	public long getStreamDuration() {
		// -1 means no player exists yet.
		if (mediaPlayer != null) {
			return mediaPlayer.getStreamDuration();
		} else {
			return -1;
		}
	}

	public long getStreamPosition() {
		if (mediaPlayer != null) {
			return mediaPlayer.getApproximateStreamPosition();
		} else {
			return -1;
		}
	}

	public void pause() {

		if (mediaPlayer != null && apiClient != null) {
			try {
				mediaPlayer.pause(apiClient);
			} catch (IllegalStateException | IllegalArgumentException e) {
				Log.e(TAG, "mediaPause: exception is " + e.getMessage());
			}
		}
	}

	public void play() {

		if (mediaPlayer != null && apiClient != null) {
			try {
				mediaPlayer.play(apiClient);
			} catch (IllegalStateException | IllegalArgumentException e) {
				Log.e(TAG, "mediaPlay: exception is " + e.getMessage());
			}
		}
	}

	public void stop() {

		// Stop also requires a known media status, so nothing is sent before the first status
		// reply.
		if (mediaPlayer != null && apiClient != null
				&& mediaPlayer.getMediaStatus() != null) {
			try {
				mediaPlayer.stop(apiClient);
			} catch (IllegalStateException | IllegalArgumentException e) {
				Log.e(TAG, "mediaStop: exception is " + e.getMessage());
			}
		}
	}

	/**
	 * Reflects only the last status update, so it can lag behind the receiver.
	 */
	public boolean isPlaying() {
		return (mediaPlayer != null && apiClient != null && playerState == MediaStatus.PLAYER_STATE_PLAYING);
	}

	public boolean isPlayServicesAvailable() {
		if (context.get() == null) {
			return false;
		}
		return GooglePlayServicesUtil
				.isGooglePlayServicesAvailable((Context) context.get()) == ConnectionResult.SUCCESS;
	}

	/**
	 * Returns false when the router rejects the query.
	 */
	public boolean isRouteVisible() {
		boolean _isRouteVisible = false;
		try {
			_isRouteVisible = router.isRouteAvailable(selector,
					1);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "isRouteVisible has problem ", e);
		}

		return _isRouteVisible;
	}
}
