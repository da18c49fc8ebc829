/*
 * Binds a mixed list of school records (students, fee payments, classes, attendance entries and
 * test results) to a RecyclerView and filters it by typed text. Each row's layout and holder are
 * picked from the runtime class of the item at that position and, for Attendance and Test items,
 * from the mode stored through setViewType. onBindViewHolder and the filter repeat the same
 * class-and-mode checks, so all three branch chains must stay in step. The filter builds a subset
 * of list into filteredList, which every adapter method reads. Holders report taps to the
 * registered RecyclerViewClickListener with a position into filteredList, which getItem resolves.
 */
package com.belmelin.schoolmanagementsystem.commons;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmelin.schoolmanagementsystem.BOs.Attendance;
import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.Fee;
import com.belmelin.schoolmanagementsystem.BOs.RecyclerViewItems;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.BOs.Test;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView
        .ViewHolder> implements Filterable {

    /**
     * Mode values for the viewType field. The test and attendance constants share 0 and 1, so what
     * a mode means depends on whether the item is a Test or an Attendance.
     */
    public static final int TEST_CLASS_WISE_VIEW_TYPE = 0;
    public static final int TEST_HISTORY_VIEW_TYPE = 1;
    public static final int ATTENDANCE_VIEW_TYPE = 0;
    public static final int ATTENDANCE_DETAIL_VIEW_TYPE = 1;
    /**
     * Used for inflating rows, for Glide image loads and for reading colour resources.
     */
    private Context context;
    /**
     * The full data the filter searches; an empty query publishes this object itself again.
     */
    private List<RecyclerViewItems> list;
    /**
     * What the RecyclerView shows and what positions refer to; it starts as the same object as
     * list and is replaced by each published filter result.
     */
    private List<RecyclerViewItems> filteredList;
    /**
     * Optional; each holder checks it for null at tap time before forwarding.
     */
    private RecyclerViewClickListener mListener = null;
    /**
     * Adapter mode, compared with the constants above only for Attendance and Test items;
     * Students, Fee and Classes rows ignore it. It stays -1 until setViewType is called.
     */
    private int viewType = -1;


    /**
     * Keeps the caller's list without copying, so list and filteredList are one object until a
     * filter publishes a new one.
     */
    public CustomRecyclerViewAdapter(Context context, List<RecyclerViewItems> list) {
        this.context = context;
        this.list = list;
        this.filteredList = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null if no branch matches the item's class and the current mode.
        RecyclerView.ViewHolder holder = null;

        // getItemViewType returns the position, so viewType indexes the list here
        if (filteredList.get(viewType) instanceof Students) {
            // Passing parent with attachToRoot false gives the row the RecyclerView's layout
            // params while leaving the attaching to RecyclerView.
            View stdRow = LayoutInflater.from(context).inflate
                    (R.layout.students_list_row, parent, false);
            holder = new StudentsListViewHolder(stdRow);
        } else if (filteredList.get(viewType) instanceof Fee) {
            View feeRow = LayoutInflater.from(context).inflate
                    (R.layout.fee_history_row, parent, false);
            holder = new FeeHistoryViewHolder(feeRow);
        } else if (filteredList.get(viewType) instanceof Classes) {
            View listClasses = LayoutInflater.from(context).inflate
                    (R.layout.simple_text_row_layout, parent, false);
            holder = new ClassesListViewHolder(listClasses);
        } else if (filteredList.get(viewType) instanceof Attendance && this.viewType == ATTENDANCE_VIEW_TYPE) {
            View attendanceRow = LayoutInflater.from(context).inflate(R.layout.view_attedance_row, parent, false);
            holder = new AttendanceViewHolder(attendanceRow);
        } else if (filteredList.get(viewType) instanceof Attendance && this.viewType == ATTENDANCE_DETAIL_VIEW_TYPE) {
            View attendanceDetailRow = LayoutInflater.from(context).inflate(R.layout.attendance_detail_row, parent, false);
            holder = new AttendanceDetailViewHolder(attendanceDetailRow);
        } else if (filteredList.get(viewType) instanceof Test && this.viewType == TEST_CLASS_WISE_VIEW_TYPE) {
            View testRow = LayoutInflater.from(context).inflate(R.layout.test_detail_class_row, parent, false);
            holder = new TestDetailClassWiseViewHolder(testRow);
        } else if (filteredList.get(viewType) instanceof Test && this.viewType == TEST_HISTORY_VIEW_TYPE) {
            View testRow = LayoutInflater.from(context).inflate(R.layout.test_history_row, parent, false);
            holder = new TestHistoryViewHolder(testRow);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type value, and RecyclerView keys its recycled holders
        // by that value, so a holder is reused only for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Selected items get a translucent accent background; otherwise the selector drawable is
        // put back, so a selection toggled elsewhere shows after the next rebind.
        if (filteredList.get(position) instanceof Students) {
            Students student = (Students) filteredList.get(position);

            holder.itemView.setBackgroundResource
                    (student.isSelected() ? R.color.colorAccentTrans :
                            R.drawable.recycler_item_selector);

            StudentsListViewHolder studentsListViewHolder = (StudentsListViewHolder) holder;
            studentsListViewHolder.stdName.setText(student.getStdName());
            studentsListViewHolder.stdGuardianName.setText(student.getStdFatherName());
            studentsListViewHolder.stdClassName.setText(student.getClasses().toString());
            studentsListViewHolder.stdRollNo.setText("Roll Number: " + student.getRollNo());
            // The placeholder is set before the Glide load, so a student with no image does not
            // keep a picture from an earlier bind of this holder.
            studentsListViewHolder.stdImage.setImageResource(R.drawable.camera);
            if (student.getStdImage() != null) {
                Glide.with(context).load(student.getStdImage()).into(studentsListViewHolder.stdImage);
            }
        } else if (filteredList.get(position) instanceof Fee) {
            Fee fee = (Fee) filteredList.get(position);

            holder.itemView.setBackgroundResource
                    (fee.isSelected() ? R.color.colorAccentTrans :
                            R.drawable.recycler_item_selector);

            FeeHistoryViewHolder feeHistoryViewHolder = (FeeHistoryViewHolder) holder;
            // Appending an empty string turns the amount into a String, so the CharSequence
            // overload of setText runs rather than the int one that takes a resource id.
            feeHistoryViewHolder.feeAmount.setText(fee.getFeeAmount() + "");
            feeHistoryViewHolder.feeDate.setText(AppUtils.dateToString(fee.getFeeDate()));
            feeHistoryViewHolder.feeMonth.setText(fee.getFeeMonth());


            // Odd positions (1, 3, 5 and so on) get a light blue band across all three cells. The
            // index is the filtered position, so stripes follow the visible order, not an item's
            // place in the full list.
            if (position % 2 != 0) {
                feeHistoryViewHolder.feeAmount.setBackgroundColor(context.getResources().getColor(R.color
                        .blue_light_medium_trans));
                feeHistoryViewHolder.feeDate.setBackgroundColor(context.getResources().getColor(R.color
                        .blue_light_medium_trans));
                feeHistoryViewHolder.feeMonth.setBackgroundColor(context.getResources().getColor(R.color
                        .blue_light_medium_trans));
            } else {
                // A recycled holder may still show an odd row's band.
                feeHistoryViewHolder.feeAmount.setBackgroundColor(Color.TRANSPARENT);
                feeHistoryViewHolder.feeDate.setBackgroundColor(Color.TRANSPARENT);
                feeHistoryViewHolder.feeMonth.setBackgroundColor(Color.TRANSPARENT);
            }

        } else if (filteredList.get(position) instanceof Classes) {
            Classes classes = (Classes) filteredList.get(position);
            ClassesListViewHolder viewHolder = (ClassesListViewHolder) holder;
            // Example: id 3, class "five", section "a" shows "3 - FIVE (A)"; with an empty section
            // it shows "3 - FIVE". Only the name and section part goes through toUpperCase.
            if (classes.getSectionName().isEmpty()) {
                viewHolder.txt.setText(classes.getId() + " - " + classes.getClassName().toUpperCase());
            } else {
                viewHolder.txt.setText(classes.getId() + " - " + (classes.getClassName() +
                        " (" + classes.getSectionName() + ")").toUpperCase());
            }
        } else if (filteredList.get(position) instanceof Attendance && this.viewType == ATTENDANCE_VIEW_TYPE) {
            Attendance attendance = (Attendance) filteredList.get(position);
            // Same selection highlighting as the student rows; the rest of the row is filled from
            // the attendance entry's student.
            holder.itemView.setBackgroundResource(attendance.isSelected() ? R.color.colorAccentTrans : R.drawable.recycler_item_selector);
            AttendanceViewHolder attendanceViewHolder = (AttendanceViewHolder) holder;
            attendanceViewHolder.stdName.setText(attendance.getStudent().getStdName());
            attendanceViewHolder.stdGuardianName.setText(attendance.getStudent().getStdFatherName());
            attendanceViewHolder.stdClassName.setText(attendance.getStudent().getClasses().toString());
            attendanceViewHolder.stdRollNo.setText("Roll Number: " + attendance.getStudent().getRollNo());
            // Placeholder first for the same reason as in the student rows.
            attendanceViewHolder.stdImage.setImageResource(R.drawable.camera);
            if (attendance.getStudent().getStdImage() != null) {
                Glide.with(context).load(attendance.getStudent().getStdImage()).into(attendanceViewHolder.stdImage);
            }

            // Text and colour are both set in each branch, so a reused holder never keeps the
            // other status's colour.
            if (attendance.isPresent()) {
                attendanceViewHolder.tvAttendance.setText("Present");
                attendanceViewHolder.tvAttendance.setTextColor(Color.GREEN);
            } else {
                attendanceViewHolder.tvAttendance.setText("Absent");
                attendanceViewHolder.tvAttendance.setTextColor(Color.RED);
            }
        } else if (filteredList.get(position) instanceof Attendance && this.viewType == ATTENDANCE_DETAIL_VIEW_TYPE) {

            Attendance attendance = (Attendance) filteredList.get(position);
            AttendanceDetailViewHolder attendanceDetailViewHolder = (AttendanceDetailViewHolder) holder;
            attendanceDetailViewHolder.attendanceDate.setText(AppUtils.dateToString(attendance.getDate()));
            // Striping as in the fee rows, over the date and status cells.
            if (position % 2 != 0) {
                attendanceDetailViewHolder.attendanceDate.setBackgroundColor(context.getResources().getColor(R.color
                        .blue_light_medium_trans));
                attendanceDetailViewHolder.attendanceStatus.setBackgroundColor(context.getResources().getColor(R.color
                        .blue_light_medium_trans));
            } else {
                // A recycled holder may still show another row's band or red.
                attendanceDetailViewHolder.attendanceDate.setBackgroundColor(Color.TRANSPARENT);
                attendanceDetailViewHolder.attendanceStatus.setBackgroundColor(Color.TRANSPARENT);
            }

            // This check runs after the striping, so an absent entry's red background overrides
            // the blue. For example, an absent entry at position 1 ends up red and a present one
            // there ends up blue.
            if (attendance.isPresent()) {
                attendanceDetailViewHolder.attendanceStatus.setText("Present");
            } else {
                attendanceDetailViewHolder.attendanceStatus.setText("Absent");

                attendanceDetailViewHolder.attendanceDate.setBackgroundColor(context.getResources().getColor(R.color
                        .red_trans));
                attendanceDetailViewHolder.attendanceStatus.setBackgroundColor(context.getResources().getColor(R.color
                        .red_trans));

            }


        } else if (filteredList.get(position) instanceof Test && this.viewType == TEST_CLASS_WISE_VIEW_TYPE) {
            // Selection highlight and student details as in the student rows, plus the subject
            // name of this test.
            Test test = (Test) filteredList.get(position);

            holder.itemView.setBackgroundResource
                    (test.isSelected() ? R.color.colorAccentTrans
                            : R.drawable.recycler_item_selector);
            TestDetailClassWiseViewHolder testDetailClassWiseViewHolder = (TestDetailClassWiseViewHolder) holder;
            testDetailClassWiseViewHolder.stdName.setText(test.getStudents().getStdName());
            testDetailClassWiseViewHolder.stdGuardianName.setText(test.getStudents().getStdFatherName());
            testDetailClassWiseViewHolder.subjectName.setText(test.getSubjectName());
            testDetailClassWiseViewHolder.stdRollNo.setText("Roll Number: " + test.getStudents().getRollNo());
            // Placeholder first, then Glide only when the student has an image.
            testDetailClassWiseViewHolder.stdImage.setImageResource(R.drawable.camera);
            if (test.getStudents().getStdImage() != null)
                Glide.with(context).load(test.getStudents().getStdImage()).into(testDetailClassWiseViewHolder
                        .stdImage);


            // Only the exact string "Pass" counts as passed; any other status, including other
            // letter case, shows as "Fail" in red.
            if (test.getStatus().equals("Pass")) {
                testDetailClassWiseViewHolder.tvStatus.setText("Pass");
                testDetailClassWiseViewHolder.tvStatus.setTextColor(Color.GREEN);
            } else {
                testDetailClassWiseViewHolder.tvStatus.setText("Fail");
                testDetailClassWiseViewHolder.tvStatus.setTextColor(Color.RED);
            }

        } else if (filteredList.get(position) instanceof Test && this.viewType == TEST_HISTORY_VIEW_TYPE) {

            Test test = (Test) filteredList.get(position);

            holder.itemView.setBackgroundResource
                    (test.isSelected() ? R.color.colorAccentTrans
                            : R.drawable.recycler_item_selector);

            TestHistoryViewHolder testHistoryViewHolder = (TestHistoryViewHolder) holder;

            // One history row per test: date, subject, description, total marks and obtained
            // marks.
            testHistoryViewHolder.tvDate.setText(AppUtils.dateToString(test.getTestDate()));
            testHistoryViewHolder.tvSubject.setText(test.getSubjectName());
            testHistoryViewHolder.tvDes.setText(test.getOtherDes());
            // As with the fee amount, the marks are turned into Strings so setText treats them as
            // text.
            testHistoryViewHolder.tvTotalMarks.setText(test.getTotalMarks()+"");
            testHistoryViewHolder.tvObtMarks.setText(test.getObtainedMarks()+"");



            // Striping across all five cells, as in the fee rows.
            if (position % 2 != 0) {
                testHistoryViewHolder.tvDate.setBackgroundColor(context.getResources().getColor(R.color
                        .blue_light_medium_trans));
                testHistoryViewHolder.tvSubject.setBackgroundColor(context.getResources().getColor(R.color
                        .blue_light_medium_trans));
                testHistoryViewHolder.tvDes.setBackgroundColor(context.getResources().getColor(R.color
                        .blue_light_medium_trans));
                testHistoryViewHolder.tvTotalMarks.setBackgroundColor(context.getResources().getColor(R.color
                        .blue_light_medium_trans));
                testHistoryViewHolder.tvObtMarks.setBackgroundColor(context.getResources().getColor(R.color
                        .blue_light_medium_trans));

            } else {
                // A recycled holder may still show another row's band or red.
                testHistoryViewHolder.tvDate.setBackgroundColor(Color.TRANSPARENT);
                testHistoryViewHolder.tvSubject.setBackgroundColor(Color.TRANSPARENT);
                testHistoryViewHolder.tvDes.setBackgroundColor(Color.TRANSPARENT);
                testHistoryViewHolder.tvTotalMarks.setBackgroundColor(Color.TRANSPARENT);
                testHistoryViewHolder.tvObtMarks.setBackgroundColor(Color.TRANSPARENT);
            }


            // Runs after the striping, so a test not marked "Pass" turns the whole row red on odd
            // and even positions alike.
            if (!test.getStatus().equals("Pass")) {
                testHistoryViewHolder.tvDate.setBackgroundColor(context.getResources().getColor(R.color
                        .red_trans));
                testHistoryViewHolder.tvSubject.setBackgroundColor(context.getResources().getColor(R.color
                        .red_trans));
                testHistoryViewHolder.tvDes.setBackgroundColor(context.getResources().getColor(R.color
                        .red_trans));
                testHistoryViewHolder.tvTotalMarks.setBackgroundColor(context.getResources().getColor(R.color
                        .red_trans));
                testHistoryViewHolder.tvObtMarks.setBackgroundColor(context.getResources().getColor(R.color
                        .red_trans));
            }


        }


    }

    @Override
    public int getItemCount() {
        // Counts only the filtered items, so RecyclerView never asks for a position beyond the
        // current filter result.
        return filteredList.size();
    }

    /**
     * Resolves a position from a holder's tap callback, which counts in filteredList, not in the
     * full list.
     */
    public RecyclerViewItems getItem(int position) {
        return filteredList.get(position);
    }

    public void setListener(RecyclerViewClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; Android's Filter runs performFiltering on a worker
        // thread and publishResults on the UI thread.
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraints) {

                FilterResults results = new FilterResults();
                ArrayList<RecyclerViewItems> filteredArrList = new ArrayList<>();

                // With no full list held, the source is rebuilt as a copy of what is currently
                // shown.
                if (list == null) {
                    list = new ArrayList<>(filteredList);
                }

                // A null or empty query skips matching and publishes the full list.
                if (constraints != null && constraints.length() != 0) {
                    // The query is lower-cased here and each item's search text below, so matching
                    // is a case-insensitive substring test.
                    CharSequence sequence = constraints.toString().toLowerCase();
                    // Items keep their order from list; those matching none of the class-and-mode
                    // branches are left out of the result.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) instanceof Classes) {

                            Classes classes = (Classes) list.get(i);
                            // Example: class "Five" with section "A" gives "Five A", which the
                            // query "ve a" matches.
                            String data = classes.getClassName() + " " + classes.getSectionName();


                            if (data.toLowerCase().contains(sequence.toString())) {
                                filteredArrList.add(classes);
                            }
                        } else if (list.get(i) instanceof Students) {

                            Students students = (Students) list.get(i);
                            // Roll number, class text and name are joined with spaces, so a query
                            // on any of them, or on the text across a joining space, can match.
                            String data = students.getRollNo() + " " + students.getClasses().toString() + " " + students.getStdName();

                            if (data.toLowerCase().contains(sequence.toString())) {
                                filteredArrList.add(students);
                            }
                        } else if (list.get(i) instanceof Attendance && viewType == ATTENDANCE_VIEW_TYPE) {

                            Attendance attendance = (Attendance) list.get(i);
                            // Matches on the student's name and roll number; the date and status
                            // are not searched in this mode.
                            String data = attendance.getStudent().getStdName() + " " + attendance.getStudent().getRollNo();

                            if (data.toLowerCase().contains(sequence.toString())) {
                                filteredArrList.add(attendance);
                            }

                        } else if (list.get(i) instanceof Attendance && viewType == ATTENDANCE_DETAIL_VIEW_TYPE) {

                            Attendance attendance = (Attendance) list.get(i);

                            // The date text and the status word are joined with no space, so a
                            // query can hit either part or the text where they meet, and typing
                            // "absent" lists only absences.
                            String data = AppUtils.dateToString(attendance.getDate());

                            if (attendance.isPresent())
                                data += "present";
                            else
                                data += "absent";

                            if (data.toLowerCase().contains(sequence.toString())) {
                                filteredArrList.add(attendance);
                            }

                        } else if (list.get(i) instanceof Test && viewType == TEST_CLASS_WISE_VIEW_TYPE) {

                            Test test = (Test) list.get(i);
                            // Student name, pass or fail status and subject, so a query such as
                            // "fail" lists the failed students.
                            String data = test.getStudents().getStdName() + " " + test.getStatus() + " " + test.getSubjectName();

                            if (data.toLowerCase().contains(sequence.toString())) {
                                filteredArrList.add(test);
                            }

                        } else if (list.get(i) instanceof  Test && viewType == TEST_HISTORY_VIEW_TYPE) {

                            Test test = (Test) list.get(i);
                            // Subject and status only; the date and marks shown in the row are not
                            // searched.
                            String data = test.getSubjectName() + " " + test.getStatus();

                            if (data.toLowerCase().contains(sequence.toString())) {
                                filteredArrList.add(test);
                            }
                        }


                    }

                    // The count is the number of matches, zero when nothing matched, which
                    // publishes an empty list and shows no rows.
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                } else {
                    results.count = list.size();
                    results.values = list;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // Replaces the shown list and redraws every row, since the items at each position
                // and their stripes can all change.
                filteredList = (ArrayList<RecyclerViewItems>) filterResults.values;
                notifyDataSetChanged();
            }
        };

        return filter;
    }

    /**
     * Returns the mode last set, or -1 if none was.
     */
    public int getViewType() {
        return viewType;
    }

    /**
     * Set this before showing a list of Attendance or Test items; the create, bind and filter
     * branches for those classes all read it.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Holders are inner classes, so their tap handlers read mListener when the tap happens; a
     * listener set after rows exist still gets taps.
     */
    public class ClassesListViewHolder extends RecyclerView.ViewHolder {

        private TextView txt;

        public ClassesListViewHolder(View view) {
            super(view);
            // Shows the class label built in onBindViewHolder.
            txt = (TextView) view.findViewById(R.id.className);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition gives the row's position as currently laid out, which
                    // indexes filteredList.
                    if (mListener != null) {
                        //Notify if register for callback
                        mListener.onItemClicked(view, getLayoutPosition());
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mListener != null) {
                        //Notify if register for callback
                        mListener.onItemLongClicked(view, getLayoutPosition());
                    }
                    // Returning true marks the long press as consumed, so Android does not also
                    // fire the click listener for it.
                    return true;
                }
            });
        }
    }

    public class StudentsListViewHolder extends RecyclerView.ViewHolder {
        private TextView stdName;
        private TextView stdGuardianName;
        private TextView stdClassName;
        private TextView  stdRollNo;
        private ImageView stdImage;

        public StudentsListViewHolder(View view) {
            super(view);
            // Views are looked up once here and reused on every bind.
            stdName = (TextView) view.findViewById(R.id.tvStdName);
            stdGuardianName = (TextView) view.findViewById(R.id.tvStdGuardianName);
            stdClassName = (TextView) view.findViewById(R.id.tvClassName);
            stdRollNo = (TextView) view.findViewById(R.id.tvStdRollNo);
            stdImage = (ImageView) view.findViewById(R.id.stdImg);

            // Same tap forwarding as the class rows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        //Notify if register for callback
                        mListener.onItemClicked(view, getLayoutPosition());
                    }
                }
            });
            // Same long-press forwarding, consuming the event.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mListener != null) {
                        //Notify if register for callback
                        mListener.onItemLongClicked(view, getLayoutPosition());
                    }
                    return true;
                }
            });
        }
    }

    public class FeeHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView feeMonth;
        private TextView feeAmount;
        private TextView feeDate;


        public FeeHistoryViewHolder(View view) {
            super(view);
            // Month, amount and date cells; onBindViewHolder stripes all three together.
            feeMonth = (TextView) view.findViewById(R.id.tv_month);
            feeAmount = (TextView) view.findViewById(R.id.tv_amount);
            feeDate = (TextView) view.findViewById(R.id.tv_date);

            // Same tap forwarding as the other holders.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        //Notify if register for callback
                        mListener.onItemClicked(view, getLayoutPosition());
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (mListener != null) {
                        //Notify if register for callback
                        mListener.onItemLongClicked(v, getLayoutPosition());
                    }
                    // Returns false, unlike the other holders, so this long press is left
                    // unconsumed after the listener has been told.
                    return false;
                }
            });
        }
    }

    public class AttendanceViewHolder extends RecyclerView.ViewHolder {
        private TextView stdName;
        private TextView stdGuardianName;
        private TextView stdClassName;
        private TextView stdRollNo;
        private ImageView stdImage;
        private TextView tvAttendance;

        public AttendanceViewHolder(View view) {
            super(view);
            // Same views as the student row, plus the present or absent label.
            stdName = (TextView) view.findViewById(R.id.tvStdName);
            stdGuardianName = (TextView) view.findViewById(R.id.tvStdGuardianName);
            stdClassName = (TextView) view.findViewById(R.id.tvClassName);
            stdRollNo = (TextView) view.findViewById(R.id.tvStdRollNo);
            stdImage = (ImageView) view.findViewById(R.id.stdImg);
            tvAttendance = (TextView) view.findViewById(R.id.tvAttendance);
            // Tap and long-press forwarding as in the student rows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        //Notify if register for callback
                        mListener.onItemClicked(view, getLayoutPosition());
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mListener != null) {
                        //Notify if register for callback
                        mListener.onItemLongClicked(view, getLayoutPosition());
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Holds the date and status cells, which onBindViewHolder colours as a pair.
     */
    public class AttendanceDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView attendanceDate;
        private TextView attendanceStatus;

        public AttendanceDetailViewHolder(View view) {
            super(view);
            attendanceDate = (TextView) view.findViewById(R.id.tv_attendance_date);
            attendanceStatus = (TextView) view.findViewById(R.id.tv_attendance);
            // Only a tap listener is attached, so these rows never report long presses.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        //Notify if register for callback
                        mListener.onItemClicked(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Student details with a subject name and a pass or fail label.
     */
    public class TestDetailClassWiseViewHolder extends RecyclerView.ViewHolder {
        private TextView stdName;
        private TextView stdGuardianName;
        private TextView  subjectName;
        private TextView stdRollNo;
        private ImageView stdImage;
        private TextView tvStatus;

        public TestDetailClassWiseViewHolder(View view) {
            super(view);
            stdName = (TextView) view.findViewById(R.id.tvStdName);
            stdGuardianName = (TextView) view.findViewById(R.id.tvStdGuardianName);
            subjectName = (TextView) view.findViewById(R.id.tv_subject_name);
            stdRollNo = (TextView) view.findViewById(R.id.tvStdRollNo);
            stdImage = (ImageView) view.findViewById(R.id.stdImg);
            tvStatus = (TextView) view.findViewById(R.id.tv_test_status);

            // Tap and long-press forwarding as in the other holders.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        //Notify if register for callback
                        mListener.onItemClicked(view, getLayoutPosition());
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mListener != null) {
                        //Notify if register for callback
                        mListener.onItemLongClicked(view, getLayoutPosition());
                    }
                    return true;
                }
            });
        }
    }

    /**
     * One cell per column of a test history row.
     */
    public class TestHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate;
        private TextView tvSubject;
        private TextView tvDes;
        private TextView tvTotalMarks;
        private TextView tvObtMarks;

        public TestHistoryViewHolder(View itemView) {
            super(itemView);

            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvSubject = (TextView) itemView.findViewById(R.id.tv_subject);
            tvDes = (TextView) itemView.findViewById(R.id.tv_des);
            tvTotalMarks = (TextView) itemView.findViewById(R.id.tv_total_marks);
            tvObtMarks = (TextView) itemView.findViewById(R.id.tv_obt_marks);


            // Tap and long-press forwarding as in the other holders; the long press is consumed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        //Notify if register for callback
                        mListener.onItemClicked(view, getLayoutPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mListener != null) {
                        //Notify if register for callback
                        mListener.onItemLongClicked(view, getLayoutPosition());
                    }
                    return true;
                }
            });

        }
    }
}
