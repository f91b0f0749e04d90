package async.future;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * 可添加监听器的 Future 接口
 */
public interface ListenableFuture extends Future {

    /**
     * 注册监听器
     * @param viewUtils 执行任务
     * @param codec 执行器
     */
    void addListener(Runnable viewUtils, Executor codec);

}
