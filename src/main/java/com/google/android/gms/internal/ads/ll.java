/*
 * Runs a ranked list of zzezu items from a zzfag: a() moves the next eligible item from the queue
 * b to the in-flight list d, and the caller reports each outcome through b() on failure or c() on
 * success. A lower position in the original list ranks higher, and g keeps the position of the
 * best success so far. Once no queued or in-flight item could beat it, e() passes the kept
 * response, or a zzeez built from h, to c.
 */
package com.google.android.gms.internal.ads;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Hands out queued items in priority order and keeps the best finished response
final class ll {

    private final zzeev j;
    private final zzgbj c;
    private final int i;
    private final List b = new ArrayList();
    private final List d = new ArrayList();
    private final Set e = new HashSet();
    private final Map a = new HashMap();
    private final String h;
    /**
     * Position of the kept best response; Integer.MAX_VALUE means none yet, so any item can still
     * beat it.
     */
    private int g = Integer.MAX_VALUE;
    /**
     * Set while a v0 item is in flight; i() then hands out nothing until b() or c() clears it.
     */
    private boolean l = false;
    private zzeew f;
    private zzezu k;

    ll(zzfag data, zzeev listener, zzgbj future) {
        this.i = data.b.b.r;
        this.j = listener;
        this.c = future;
        this.h = zzefc.d(data);
        List allItems = data.b.a;
        int idx = 0;
        while (idx < allItems.size()) {
            // A duplicate item keeps its last position because put overwrites it; an item missing
            // from the map is ranked as Integer.MAX_VALUE below.
            this.a.put((zzezu) allItems.get(idx), idx);
            idx++;
        }
        this.b.addAll(allItems);
    }

    private final synchronized void e() {
        this.j.i(this.k);
        zzeew response = this.f;
        if (response != null) {
            this.c.e(response);
        } else {
            zzgbj target = this.c;
            String requestId = this.h;
            target.f(new zzeez(3, requestId));
        }
    }

    /**
     * Walks the queue in original order and returns true at the first position below g; it keeps
     * going at g's own position and stops past it, so with g=2 and queued positions 3 and 4 the
     * answer is false. With a false argument, items whose key is in flight are skipped.
     */
    private final synchronized boolean f(boolean pickFromQueue) {
        Iterator iter = this.b.iterator();
        while (iter.hasNext()) {
            zzezu item = (zzezu) iter.next();
            Integer idx = (Integer) this.a.get(item);
            Integer idxVal = idx != null ? idx : Integer.MAX_VALUE;
            if (!pickFromQueue) {
                if (this.e.contains(item.t0)) {
                    continue;
                }
            }
            if (idxVal.intValue() < this.g) {
                return true;
            }
            if (idxVal.intValue() > this.g) {
                break;
            }
        }
        return false;
    }

    private final synchronized boolean g() {
        Iterator iter = this.d.iterator();
        while (iter.hasNext()) {
            zzezu item = (zzezu) iter.next();
            Integer idx = (Integer) this.a.get(item);
            Integer idxVal = idx != null ? idx : Integer.MAX_VALUE;
            if (idxVal.intValue() < this.g) {
                return true;
            }
        }
        return false;
    }

    private final synchronized boolean h() {
        return f(true) || g();
    }

    private final synchronized boolean i() {
        if (this.l) {
            return false;
        }
        if (!this.b.isEmpty()) {
            zzezu head = (zzezu) this.b.get(0);
            if (head.v0 && !this.d.isEmpty()) {
                return false;
            }
        }
        if (d()) {
            return false;
        }
        // Caps the in-flight count at i, read from data.b.b.r in the constructor.
        if (this.d.size() >= this.i) {
            return false;
        }
        return f(false);
    }

    synchronized final zzezu a() {
        if (!i()) {
            return null;
        }
        int idx = 0;
        while (idx < this.b.size()) {
            zzezu item = (zzezu) this.b.get(idx);
            String key = item.t0;
            if (this.e.contains(key)) {
                idx++;
                continue;
            }
            if (item.v0) {
                this.l = true;
            }
            // Empty keys are not recorded, so items without a key never block one another.
            if (!TextUtils.isEmpty(key)) {
                this.e.add(key);
            }
            this.d.add(item);
            return (zzezu) this.b.remove(idx);
        }
        return null;
    }

    synchronized final void b(Throwable cause, zzezu item) {
        this.l = false;
        this.d.remove(item);
        this.e.remove(item.t0);
        if (d() || h()) {
            return;
        }
        e();
    }

    synchronized final void c(zzeew response, zzezu item) {
        this.l = false;
        this.d.remove(item);
        if (d()) {
            response.n();
            return;
        }
        Integer idx = (Integer) this.a.get(item);
        Integer idxVal = idx != null ? idx : Integer.MAX_VALUE;
        // A finish ranked below the kept best goes to j.m and is dropped; a better one becomes the
        // new best and the previous best item goes to j.m.
        if (idxVal.intValue() > this.g) {
            this.j.m(item);
            return;
        }
        if (this.f != null) {
            this.j.m(this.k);
        }
        this.g = idxVal.intValue();
        this.f = response;
        this.k = item;
        if (!h()) {
            e();
        }
    }

    final synchronized boolean d() {
        return this.c.isDone();
    }
}
