/*
 * Stand-in for com.google.android.gms.gcm.GcmPubSub (play-services-gcm 8.4.0), not the real library:
 * there is no GCM connection server here, so a subscription is only recorded in this process.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Topic subscriptions of registration tokens (stand-in): {@link #subscribe} checks its arguments the way the
 * real library does and records the topic for the token.
 */
public class GcmPubSub {

    /** Topic names the real library accepts. */
    private static final Pattern TOPIC_PATTERN = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

    private static GcmPubSub instance;

    /** Recorded topics, by registration token. */
    private final Map<String, Set<String>> topicsByToken = new HashMap<>();

    private GcmPubSub() {
    }

    /**
     * Returns the process-wide instance.
     *
     * @param context any context (unused: nothing is sent anywhere)
     * @return the instance
     */
    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    /**
     * Subscribes the app instance with the given token to a topic.
     *
     * @param registrationToken the token from {@code InstanceID.getToken}
     * @param topic             "/topics/NAME"
     * @param extras            subscription options (unused)
     * @throws IOException never here (the real library throws it when the server can't be reached)
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
        }
        if (topic == null || !TOPIC_PATTERN.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        synchronized (topicsByToken) {
            Set<String> topics = topicsByToken.get(registrationToken);
            if (topics == null) {
                topics = new LinkedHashSet<>();
                topicsByToken.put(registrationToken, topics);
            }
            topics.add(topic);
        }
    }

    /**
     * Topics recorded for a token, in subscription order (not in the real library: lets a test see what
     * was subscribed).
     *
     * @param registrationToken the token
     * @return the topics, empty if none
     */
    public List<String> getSubscribedTopics(String registrationToken) {
        synchronized (topicsByToken) {
            Set<String> topics = topicsByToken.get(registrationToken);
            return topics == null ? Collections.<String>emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(topics));
        }
    }
}
