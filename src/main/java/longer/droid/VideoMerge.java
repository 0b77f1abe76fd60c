/*
 * Burns the subtitles of one recording into its video frames with OpenCV. Video_srt_merge reads
 * the .srt named by Merge.Merge_file from the Video folder and keeps only each cue's text lines.
 * It then reads the .mp4 frame by frame, draws the cue for the current second in the top-left
 * corner and writes each frame to a new H.264 file in Video+srt. Cues are matched by position, not
 * by their time ranges: cue n is shown during second n of the video. Progress goes to
 * LongActivity.updateProgress and is kept in the static percent.
 */
package longer.droid;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.videoio.VideoCapture;
import org.opencv.videoio.VideoWriter;
import org.opencv.videoio.Videoio;

public class VideoMerge {

    /**
     * percent is the last progress value reported; blokksec is the number of cues read.
     */
    static int percent, blokksec;
    static File dir_video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/LongerDroid/Video/");
    /**
     * Output folder, created on demand at the start of each merge.
     */
    static File dir_merge = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/LongerDroid/Video+srt/");

    /**
     * Needs an .srt and .mp4 with the same base name in the Video folder; a missing .srt throws
     * FileNotFoundException before any video is opened.
     */
    public static void Video_srt_merge(Context context) throws IOException {

        if (!dir_merge.exists()) dir_merge.mkdirs();

        // OpenCV's native library must be loaded before any Mat or VideoCapture is created.
        OpenCVLoader.initLocal();
        String input_video = dir_video.getAbsolutePath() + "/" + Merge.Merge_file + ".mp4";
        String input_file = dir_video.getAbsolutePath() + "/" + Merge.Merge_file + ".srt";
        String output_video = dir_merge.getAbsolutePath() + "/" + Merge.Merge_file + "+srt.mp4";

        List<String> subtitles = new ArrayList<>();
        String line;
        FileReader fileReader = new FileReader(input_file);
        BufferedReader bufferedReader = new BufferedReader(fileReader);

        // Считываем субтитры из файла srt и сохраняем их в список субтитров
        while ((line = bufferedReader.readLine()) != null) {
            // A non-blank line starts a cue: it is the cue number, the next line (the time range)
            // is skipped, and the text lines up to the next empty line or end of file are joined
            // with newlines. E.g. a block of number, range, date line and place line gives
            // "date\nplace".
            if (!line.trim().isEmpty()) {
                bufferedReader.readLine();
                StringBuilder sb = new StringBuilder();

                String subText;
                while ((subText = bufferedReader.readLine()) != null && !subText.isEmpty()) {
                    if (sb.length() > 0) sb.append("\n");
                    sb.append(subText);
                }
                subtitles.add(sb.toString());
            }
        }
        bufferedReader.close();

        // blokksec = количество блоков субтитров
        blokksec = subtitles.size();

        // Открываем исходное видео с помощью VideoCapture
        VideoCapture inputVideo = new VideoCapture(input_video);
        // Width and height come from the input and decide which text layout is used below.
        double fps = inputVideo.get(Videoio.CAP_PROP_FPS);
        int frameWidth = (int) inputVideo.get(Videoio.CAP_PROP_FRAME_WIDTH);
        int frameHeight = (int) inputVideo.get(Videoio.CAP_PROP_FRAME_HEIGHT);
        Log.d("NIK", "FPS=" + fps + " W=" + frameWidth + " H=" + frameHeight);

        // Создаем VideoWriter для записи итогового видео с помощью VideoWriter
        int encoding = VideoWriter.fourcc('H','2','6','4');       // H264
        Size frameSize = new Size(frameWidth, frameHeight);
        // The output keeps the input's size and frame rate; true makes it a colour stream.
        VideoWriter outputVideo = new VideoWriter(output_video, encoding, fps, frameSize, true);

        Mat frame = new Mat();
        // Обрабатываем видео, добавляем соответствующие субтитры к кадрам и записываем их в итоговое видео
        int frameCount = 0;
        int lastSubtitleIndex = -1;
        List<String> currentSubtitle = null;
        while (inputVideo.read(frame)) {
            // Text is drawn on the frame as read, in BGR, the order that VideoWriter takes
            frameCount++;
            // Frame time is derived from the frame number: at 30 fps, frame 45 is at 1500 ms,
            // which is second 1. frameCount is incremented first, so the first frame counts as
            // 1/fps.
            long videoMilliseconds = (long) (frameCount * 1000.0 / fps);

            // Вычисляем время текущего кадра в секундах
            long videoSeconds = (videoMilliseconds/1000);

            // The cue changes only when the whole second changes; second n shows cue n, so cue 0
            // covers the first second, and past the last cue the last one stays on screen.
            // Progress is (n+1)/cues, e.g. second 4 of 10 cues reports 50 %.
            if(videoSeconds != lastSubtitleIndex) {
                if(videoSeconds < subtitles.size()) {
                    currentSubtitle = Arrays.asList(subtitles.get((int) videoSeconds).split("\n"));
                    percent = (int) ((((double) (videoSeconds + 1) / blokksec) * 100));
                    LongActivity.updateProgress(percent);
                    Log.d("NIK", "Állapot: " + percent + " %");
                }
                lastSubtitleIndex = (int) videoSeconds;
            }

            // Наносим текст субтитров на кадр
            if (currentSubtitle != null) {
                // Font scale, stroke and line spacing are set per frame height for the four
                // recording qualities; any other height gets no text. Each line is drawn twice, a
                // thick black stroke and then a thinner white one, which outlines the text.
                if (frameHeight == 1080) {
                    int line_y = 40;            // Első sor helyének kezdete
                    for (String s : currentSubtitle) {
                        Imgproc.putText(frame, s, new Point(20, line_y), Imgproc.FONT_HERSHEY_SIMPLEX, 1.3, new Scalar(0, 0, 0), 10); // 1920x1080
                        Imgproc.putText(frame, s, new Point(20, line_y), Imgproc.FONT_HERSHEY_SIMPLEX, 1.3, new Scalar(255, 255, 255), 4);// 1920x1080
                        line_y = line_y + 42;
                    }
                }
                if (frameHeight == 720) {
                    int line_y = 25;            // Első sor helyének kezdete
                    for (String s : currentSubtitle) {
                        Imgproc.putText(frame, s, new Point(15, line_y), Imgproc.FONT_HERSHEY_SIMPLEX, 0.8, new Scalar(0, 0, 0), 6); // 1280x720
                        Imgproc.putText(frame, s, new Point(15, line_y), Imgproc.FONT_HERSHEY_SIMPLEX, 0.8, new Scalar(255, 255, 255), 2);// 1280x720
                        line_y = line_y + 28;
                    }
                }
                if (frameHeight == 480) {
                    int line_y = 20;            // Első sor helyének kezdete
                    for (String s : currentSubtitle) {
                        Imgproc.putText(frame, s, new Point(10, line_y), Imgproc.FONT_HERSHEY_SIMPLEX, 0.5, new Scalar(0, 0, 0), 3); // 720x480
                        Imgproc.putText(frame, s, new Point(10, line_y), Imgproc.FONT_HERSHEY_SIMPLEX, 0.5,  new Scalar(255, 255, 255), 2);// 720x480
                        line_y = line_y + 18;
                    }
                }
                if (frameHeight == 144) {
                    int line_y = 12;            // Első sor helyének kezdete
                    for (String s : currentSubtitle) {
                        Imgproc.putText(frame, s, new Point(2, line_y), Imgproc.FONT_HERSHEY_SIMPLEX, 0.4, new Scalar(0, 0, 0), 2); // 176x144
                        Imgproc.putText(frame, s, new Point(2, line_y), Imgproc.FONT_HERSHEY_SIMPLEX, 0.4, new Scalar(255, 255, 255), 1);// 176x144
                        line_y = line_y + 12;
                    }
                }

            }
            // Записываем кадр в итоговое видео
            outputVideo.write(frame);
        }

        // Releasing the writer finalises the output file before it is handed to the media scanner.
        outputVideo.release();
        inputVideo.release();
        Log.d("NIK", "Írás kész");
        // A scan failure is only logged; the merged file is already written.
        try {
            MediaScannerConnection.scanFile(context, new String[]{output_video}, null, null);
            Log.d("NIK", "MediaScanVideo ok");
        } catch (Exception ex) {
            Log.d("NIK", "MediaScan Hiba: " + ex);
        }


    }
}
