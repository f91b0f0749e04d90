/*
 * Runs one small job per instance, chosen by taskId, on whatever thread executes it. data carries
 * the object the job acts on and is cast to that job's type. The jobs are view pivot setup, scroll
 * reset, drawable invalidation, a timer tick, delivering a result to listeners, a network
 * availability check, a crash report upload, and deactivating a script holder. The no-argument
 * constructor gives the network check with null data.
 */
package app.task

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.TextUtils
import android.util.Log
import org.json.JSONException
import org.json.JSONObject
import app.geometry.io.GeometryIoUtils
import app.utils.AppInfoProvider
import app.util2.GeometryMath
import graphics.InvalidatingDrawable
import kotlin.jvm.internal.G_2
import n.I_2
import n.L_2
import n.c0
import state.ScriptHolder
import widget.AnimatedScrollView

class BackgroundTask : Runnable {
    var data: Any?
    val taskId: Int

    constructor(data: Any?, taskId: Int) {
        this.data = data
        this.taskId = taskId
    }

    constructor(){
        data = null
        taskId = 5
    }

    override fun run() {
        when (taskId) {
            0-> {
                // The pivot goes to the horizontal center and the bottom edge, so a 200 by 80 view
                // gets pivot (100, 80).
                val holder = data as PivotHolder?
                holder!!.view!!.pivotX = holder.view!!.width / 2.0f
                holder.view!!.pivotY = holder.view!!.height.toFloat()
            }
            1-> {
                val view = data as AnimatedScrollView?
                view!!.setScrollState(0)
                view.reset()
            }
            2-> (data as InvalidatingDrawable?)!!.invalidateSelf()
            3-> {
                val timerView = data as n.p_2?
                Log.i("TMe", "--==--- timer callback, timer: " + n.p_2.zh(timerView) + ", " + n.p_2.vv(
                    timerView)
                )
                // While zh exceeds vv, the tick calls ts, stores zh as a string in c(timerView).M,
                // redraws and calls o. Otherwise the end path runs.
                if (n.p_2.zh(timerView) > n.p_2.vv(timerView)) {
                    n.p_2.ts(timerView)
                    n.p_2.c(timerView).M = "" + n.p_2.zh(timerView)
                    timerView!!.invalidate()
                    n.p_2.o(timerView)
                } else {
                    // The start frame is applied only when both sc and s are non-negative.
                    // Otherwise only a log line is written.
                    if (n.p_2.sc(timerView) >= 0 && n.p_2.s(timerView) >= 0) {
                        Log.i(
                            "TMe",
                            "--==--- timer end, play anim, startframe: " + n.p_2.sc(timerView)
                        )
                        timerView!!.i()
                        timerView.setFrame(n.p_2.sc(timerView))
                        timerView.i(n.i_2(this, 0))
                    } else {
                        Log.i(
                            "TMe",
                            "--==--- timer end, frame invalid: " + n.p_2.sc(timerView) + "," + n.p_2.s(
                                timerView
                            )
                        )
                    }
                    // r.i receives f and fk when f is non-empty or fk has entries, and only if r
                    // is not null.
                    if ((!TextUtils.isEmpty(n.p_2.f(timerView)) || n.p_2.fk(timerView) != null && n.p_2.fk(
                            timerView
                        )!!.length() > 0) && n.p_2.r(timerView) != null
                    ) {
                        n.p_2.r(timerView)!!.i(n.p_2.f(timerView), n.p_2.fk(timerView))
                    }
                }
            }
            4-> {
                @Suppress("UNCHECKED_CAST")
                val task = data as c0<Any?>?
                val r = task!!.d
                if (r != null) {
                    val res = r.a
                    if (res != null) {
                        synchronized(task) {
                            // The listeners are copied under the task's lock, so the loop works on
                            // a snapshot even if a callback changes task.a.
                            for (listener in ArrayList<I_2<Any?>>(task.a)) {
                                listener.i(res)
                            }
                        }
                    } else {
                        val ex = r.b
                        synchronized(task) {
                            val failureListeners: ArrayList<I_2<Throwable>> =
                                java.util.ArrayList<I_2<Throwable>>(task.b)
                            // With no failure listener registered, the error is passed to o.c_2.a
                            // instead of being dropped.
                            if (failureListeners.isEmpty()) {
                                o.c_2.a(
                                    "Lottie encountered an error but no failure listener was added:",
                                    ex
                                )
                            } else {
                                for (listener in failureListeners) {
                                    listener.i(ex)
                                }
                            }
                        }
                    }
                }
            }
            5-> {
                val ctx = data as Context?
                try {
                    val result = L_2()
                    result.a = ctx
                    // Starts true and becomes false on a missing service, no active network, an
                    // unavailable network, or any exception, including the one a null context
                    // raises.
                    var hasConnection = true
                    try {
                        val cm = ctx!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                        if (cm == null) hasConnection = false else {
                            val ni: NetworkInfo? = cm.getActiveNetworkInfo()
                            if (ni == null || !ni.isAvailable) {
                                hasConnection = false
                            }
                        }
                    } catch (e: Exception) {
                        hasConnection = false
                    }
                    result.b(hasConnection)
                } catch (ignore: Throwable) {
                    AppInfoProvider.context
                } finally {
                    // Runs after success or after any throwable.
                    G_2.c(GeometryMath.obtainSession()).d()
                }
            }
            6-> {
                val subData = data as JSONObject?
                AppInfoProvider.monitor.prepare()
                try {
                    // If put throws JSONException, the exception is printed and the post still
                    // goes ahead with the unchanged object.
                    subData!!.put("upload_scene", "direct")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                GeometryIoUtils.postJson("https://apmplus.volces.com/apm/collect/crash", subData.toString(), true)
            }
            else-> {
                (data as ScriptHolder?)!!.active = false
            }
        }
    }
}
