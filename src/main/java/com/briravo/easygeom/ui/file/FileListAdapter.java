/*
 * Feeds a RecyclerView from a LinkedList of File entries and keeps it in step with the shared
 * selection set in AppServices.selection. loadFiles fills the list from one of three sources, each
 * sorted by a FileComparator. Mode 1 uses the documents directory and mode 2 uses the selected
 * files. Any other mode uses the root directory, with a null header row first. The static helpers
 * toggle, rename or delete the item at a position, then change the list and send matching
 * notifications so that positions captured by the bound click listeners stay valid.
 */
package com.briravo.easygeom.ui.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briravo.easygeom.R;

import fileselect.SelectionHolder;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.stream.Collectors;

import core.AppServices;

import util.AppUtils;

import filelist.FileComparator;
import filelist.ItemLongClickListener;

import widget.AlertDialogBuilder;

import value.ValueDescriptor;

/**
 * 文件列表适配器
 */
@SuppressWarnings("ALL")
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.MyViewHolder>
{
//region 变量
    private final FileComparator comparator =new FileComparator(0);
    /**
     * Used to inflate item views, resolve strings and build the rename conflict dialog.
     */
    private final Context context;                  // 上级页面上下文
    /**
     * Backing list for every position the adapter reports. After loading in the root mode, index 0
     * holds null as the header row.
     */
    private final LinkedList<File> files=new LinkedList<>(); // 文件列表

    /**
     * Written at the end of loadFiles. Rename reads it to choose the private directory for 0, and
     * toggleSelection reads it to drop deselected rows when it is 2.
     */
    public int mode;                                // 列表模式
//endregion

//region 构造
    /**
     * 文件列表适配器初始化构造
     */
    public FileListAdapter(@NonNull Context context)
    {
        super();

        this.context=context;
    }
//endregion

//region 成员方法
    /**
     * 切换选择状态
     *
     * @param position 元素所在位置
     */
    public static void toggleSelection(FileListAdapter adapter,int position)
    {
        var selection=AppServices.selection;
        var files=adapter.files;

        File file=files.get(position);
        // The root header row (null) is no file and is never selected.
        if(file==null)
            return;

        // 未选中则加入，已选中则移除
        boolean selected=!selection.selectedSet.remove(file);
        // selected is true only when remove found nothing, meaning the file was not in the set
        // before this click. A second click on the same file therefore removes it again.
        if(selected)
            selection.selectedSet.add(file);

        // 如果为“选择”模式，则删除
        if(adapter.mode==2 && !selected)
        {
            // In mode 2, deselecting removes the row. The range change then rebinds the rows that
            // moved up, because their listeners still hold old positions. For example, removing
            // position 2 of 6 leaves 5 rows and rebinds positions 2 to 4.
            files.remove(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position,files.size()-position);
        }
    }

    /**
     * 重命名文件
     *
     * @param originFile  原文件路径
     * @param itemPosition    原路径在列表中的位置
     */
    public  static void renameFile(FileListAdapter adapter,File originFile, int itemPosition,ValueDescriptor value)
    {
        var context=adapter.context;
        var directories=AppServices.directories;
        var selection=AppServices.selection;

        // Mode 0 resolves the new name in the private directory; every other mode uses the public
        // directory. value.toString() supplies the file name.
        var selectedPath=(adapter.mode==0 ? directories.privateFile(value.toString()) : directories.publicFile(value.toString())).toFile();

        // If the target exists, only a dialog is shown. If the source is missing or renameTo
        // returns false, nothing changes and nothing is reported. A SecurityException is only
        // logged.
        try
        {
            // 如果已经存在相同名称的文件
            if(selectedPath.exists())
            {
                var file_name = AppUtils.displayPath(selectedPath.getAbsolutePath());

                // 相关信息提示
                var inform=new AlertDialogBuilder(context, 2);
                inform.setMode(1);
                inform.setTitle(R.string.excp_file);
                inform.setMessage(context.getString(R.string.excp_file_target_exists,file_name));
                inform.show();
            }
            // 执行重命名
            else if(originFile.exists() && originFile.renameTo(selectedPath))
            {
                // 在选中路径中删除，并将新的地址存入选中列表
                selection.selectedSet.remove(originFile);
                // The new path is added to the selection whether or not the old one was in it.
                selection.selectedSet.add(selectedPath);

                // 修改列表中的文件名
                adapter.files.set(itemPosition,selectedPath);
                // Only this row is rebound, because the list length is unchanged.
                adapter.notifyItemChanged(itemPosition);

                AppUtils.logInfo("Rename file \"%s\" to \"%s\"", originFile,selectedPath);
            }
        }
        catch (SecurityException e)
        {
            AppUtils.logError(e);
        }
    }

    /**
     * 删除文件
     *
     * @param index    执行元素位置
     * @param behavior 删除行动代码：1:删除
     */
    public static void deleteFile(FileListAdapter adapter,int index, SelectionHolder selection, int behavior)
    {
        // 如果选择删除则执行
        if(behavior==1)
        {
            var files=adapter.files;
            // The index must point to a real file row, since the entry is used directly for exists
            // and delete.
            var file=files.get(index);

            try
            {
                if(file.exists() && file.delete())
                {
                    // 移除
                    selection.selectedSet.remove(file);
                    // Removal and rebinding of the shifted rows follow the same pattern as in
                    // toggleSelection, so listeners below the index get fresh positions.
                    files.remove(index);

                    // 通知刷新
                    adapter.notifyItemRemoved(index);
                    adapter.notifyItemRangeChanged(index,files.size()-index);

                    AppUtils.logInfo("Delete File \"%s\"",file);
                }
                else
                    AppUtils.logWarning("\"%s\" is not exists or permission denied",file);
            }
            catch (SecurityException e)
            {
                AppUtils.logError(e);
            }
        }
    }

    /**
     * 装载目录中对应的子文件列表
     * <ul>
     * <li>列表模式：0 “普通” - 根目录中的文件，列表头为空项</li>
     * <li>列表模式：1 - 文档目录中的文件</li>
     * <li>列表模式：2 “选择” - 所有已选择的文件列表</li>
     * </ul>
     *
     * @param mode 列表模式
     */
    public void loadFiles(int mode)
    {
        var files=this.files;

        // 清空数据，如果有项目那么就清空全部项目
        int itemCount=files.size();
        files.clear();
        // Removal is reported for the old count before anything is inserted, so the view never
        // holds a range larger than the current data.
        super.notifyItemRangeRemoved(0,itemCount);

        var comparator=this.comparator;

        switch (mode)
        {
            case 1->
            {
                // listFiles returns null if the directory is missing or unreadable, which is then
                // treated as an empty list.
                var pathArray=AppServices.directories.documentsDirectory().toFile().listFiles();
                var pathList= Arrays.asList(pathArray==null ? new File[0] : pathArray);
                // Arrays.asList returns a fixed-size list backed by the array. It cannot grow, but
                // it still allows this in-place sort.
                pathList.sort(comparator);
                files.addAll(pathList);
            }

            // 选择文件模式
            case 2->
            {
                var selectedSet= AppServices.selection.selectedSet;
                // The stream sorts into a new list, so the shared selection set itself is neither
                // reordered nor changed.
                var selectedList=selectedSet.stream().sorted(comparator).collect(Collectors.toList());
                files.addAll(selectedList);
            }

            // 默认，“普通模式”
            default ->
            {
                var rootDirectory=AppServices.directories.rootDirectory();
                var parentDir=rootDirectory.toFile();
                var pathArray=parentDir.listFiles();
                var pathList= Arrays.asList(pathArray==null ? new File[0] : pathArray);
                pathList.sort(comparator);
                files.addAll(pathList);

                // 添加头部顶级目录
                files.add(0,null);
            }
        }

        // A single insert notification covers the whole new list, including the null header row in
        // the root mode.
        super.notifyItemRangeInserted(0,files.size());

        // A mode other than 1 or 2 still loads the root list but is stored as given. Later checks
        // against 0 and 2 therefore see that raw value.
        this.mode=mode;
    }
//endregion

//region 接口管理
    @Override
    public int getItemCount()
    {
        return files.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position)
    {
        // A null entry is the root header and shows the file_root string instead of a path.
        File file = files.get(position);

        // 设置文件名称
        holder.pathView.setText(file==null ? context.getText(R.string.file_root) : AppUtils.displayPath(file.getAbsolutePath()));

        // Both listeners capture the position at bind time. This is why every removal above also
        // rebinds the shifted range.
        holder.rootView.setOnLongClickListener(new ItemLongClickListener(this,position));

        // 为短按具体选择项目添加单击事件
        holder.rootView.setOnClickListener(v -> toggleSelection(this,position));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        @SuppressLint("InflateParams")
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.file_choose_item, parent, false);

        return new MyViewHolder(itemView);
    }
//endregion

//region 其他内部类
    /**
     * 文件列表中的单个项目容器
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder
    {
        //region 变量
        /** 项目的根视图 */
        public final View rootView;

        /** 文件路径 */
        public final TextView pathView;
        //endregion

        //region 构造
        public MyViewHolder(@NonNull View itemView)
        {
            super(itemView);

            rootView =itemView;
            // The path TextView is looked up once per holder, so binding does not search the
            // item's views again.
            this.pathView=itemView.findViewById(R.id.file_item_path);
        }
        //endregion
    }

    //endregion
}
